package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching;

import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * This interface describes the generic (main) group of method within the
 * the optional Peripheral launch delegation that implements GDB OpenOCD JTAG 
 * debugging.
 *
 */
public interface IMxUGDBJtagDSFLaunchConfigurationDelegate {

	/**
	 * Return the launch configuration type
	 * 
	 * @return
	 */
	ILaunchConfigurationType getLaunchConfigType();
	
	/**
	 * Create a new GDB JTAG configuration 
	 * 
	 * @param project
	 * @param name
	 * 
	 * @return
	 */
	ILaunchConfiguration createConfiguration(IProject project, String name);
	
	/**
	 * Create a new GDB JTAG configuration 
	 * 
	 * @param binary
	 * @param name
	 * 
	 * @return
	 */
	ILaunchConfiguration createConfiguration(IBinary binary, String name);
	
	/**
	 * Return the GDB OpenOCD script generator 
	 * 
	 * @param configuration
	 * 
	 * @return
	 */
	IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration configuration);
	
	/**
	 * Return the GDB OpenOCD environment variable resolver
	 * 
	 * @return
	 */
	IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver();
	
	/**
	 * Return a gdb DSF launch for the specified launch configuration, and mode.
	 * 
	 * @param configuration
	 * @param mode
	 * @param locator
	 * @return
	 * @throws CoreException 
	 */
	IMxUGdbLaunch createIGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator) throws CoreException;

}
