/*
 * Stand-in for the host IDE's external tools plug-in, which ships its own OpenOCD: here OpenOCD is
 * the one found on the PATH (Debian's package openocd).
 */
package com.st.stm32cube.ide.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class MCUExternalToolsPlugin {

	public static String getBinaryName(String toolKey) {
		if (toolKey.startsWith("MCU_OPENOCD")) { //$NON-NLS-1$
			return "openocd"; //$NON-NLS-1$
		}
		throw new IllegalArgumentException("Unknown tool: " + toolKey); //$NON-NLS-1$
	}

	/** The folder that holds the tool's binary. */
	public static String getGdbServerLocation(String toolKey)
			throws InterruptedException, URISyntaxException, IOException {
		String binary = getBinaryName(toolKey);
		for (String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!folder.isEmpty() && new File(folder, binary).canExecute()) {
				return new File(folder).getAbsolutePath();
			}
		}
		throw new IOException(binary + " not found on the PATH"); //$NON-NLS-1$
	}

	public static Map<String, String> getGdbServerEnvironment(String resolverKey) {
		return new HashMap<>(System.getenv());
	}
}
