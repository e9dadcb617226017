package com.st.stm32cube.ide.mcu.debug.openocd.setup;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The MCU Debugger OpenOCD setup manager factory
 */
public class MCUDebugOpenOCDSetupManagerFactory {
	
	/**
	 * Creates the OpenOCD setup manager for the given launch configuration.
	 * @param launchConfig The current launch configuration instance.
	 * @return The setup manager instance.
	 */
	public static IMCUDebugOpenOCDSetupManager createOpenOCDSetupManager(final ILaunchConfiguration launchConfig) {
		// Always returns the common manager whatever the configuration holds, so callers depend
		// only on the interface.
		return new MCUDebugOpenOCDCommonSetupManager(launchConfig);
	}
	
}
