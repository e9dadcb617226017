package com.st.stm32cube.ide.mcu.debug.openocd.setup;

import java.io.File;

/**
 * MCU debugger OpenOCD common setup manager interface
 */
public interface IMCUDebugOpenOCDSetupManager {

	/**
	 * Returns the absolute path to the OpenOCD script repository, common to all tools.
	 * @return the absolute path to the OpenOCD script repository
	 */
	public File getReferenceOpenOCDScriptRepository();
}
