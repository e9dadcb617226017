/*
 * Stand-in for the host IDE's debug resources: the OpenOCD reference traces, under the resource
 * location.
 */
package com.st.stm32cube.ide.mcu.debug;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class MCUDebugResources {

	public static File getOpenOcdProcessErrorTrace() {
		try {
			return new File(MCUDebugPlugin.getResourceLocation(), "openocd/openocd_trace_reference.xml"); //$NON-NLS-1$
		} catch (URISyntaxException | IOException e) {
			return null;
		}
	}
}
