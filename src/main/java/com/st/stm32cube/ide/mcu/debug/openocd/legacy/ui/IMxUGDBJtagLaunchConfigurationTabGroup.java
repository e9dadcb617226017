package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * This interface describes the behaviour of the tab group
 * 
 * 
 */
public interface IMxUGDBJtagLaunchConfigurationTabGroup {
	
	/*
	 * This method will set the default values of the configuration.
	 * 
	 * @param selectedProject the selected project
	 * @param configuration a working copy of the configuration that should be
	 *                      initialized.
	 */
	public void setDefaults(IProject selectedProject,ILaunchConfigurationWorkingCopy configuration);
	
}
