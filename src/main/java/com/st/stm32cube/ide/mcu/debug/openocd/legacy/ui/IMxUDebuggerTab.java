package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui;

import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;

import java.io.File;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * This interface describes the generic (main) properties of the debugger tab for a JTAG based launcher
 * 
 */
public interface IMxUDebuggerTab {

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

	/*
	 * Return the OpenOCD Script generator 
	 */
	public IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration launchConfig);
	
	/*
	 * Return the environment variable resolver 
	 */
	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver();
	
	/*
	 * Return an instance of IMxUOpenOCDScriptInterpreter
	 */
	public IMxUOpenOCDScriptInterpreter getOpenOCDScriptInterpreter(ILaunchConfiguration launchConfig, File file);

	/**
	 * Should be called when the tab group is applied to a launch configuration
	 * 
	 * @param launchConf
	 */
	public void doOnTabGroupApply(ILaunchConfigurationWorkingCopy launchConf);

	/*
	 * Called on launch configuration removal
	 */
	public void doOnLaunchConfigurationRemoval(ILaunchConfiguration launchConfig);
}
