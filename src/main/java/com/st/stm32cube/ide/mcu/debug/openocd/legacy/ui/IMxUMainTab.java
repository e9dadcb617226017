package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * This interface describes the generic (main) properties of the main tab for a JTAG based launcher
 * 
 *
 */
public interface IMxUMainTab {
	
	/**
	 * Return the launch configuration tab
	 * 
	 * @return
	 */
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();
	
	/**
	 * Set tab default value 
	 * 
	 * @param configuration
	 */
	public void doSetDefaults(ILaunchConfigurationWorkingCopy configuration);

}
