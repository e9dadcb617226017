/*
 * Stand-in for the host IDE's core plug-in: the folder of additional target files (a setting,
 * the system property "stm32cube.additional.location").
 */
package com.st.stm32cube.ide.mcu.ide;

import java.io.File;

public class MCUIdePlugin {

	public static final String ADDITIONAL_LOCATION_PROPERTY = "stm32cube.additional.location"; //$NON-NLS-1$

	/** The folder, whether it exists or not. */
	public static File getAdditionalFile() {
		return new File(System.getProperty(ADDITIONAL_LOCATION_PROPERTY, System.getProperty("java.io.tmpdir") + "/stm32cube-additional")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
