package com.st.stm32cube.ide.mcu.debug.openocd.variables;

import java.io.File;

import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Interface for resolving OpenOCD environment variables.
 */
public interface IMxUOpenOCDEnvironmentVariableResolver extends IDynamicVariableResolver {

	/**
	 * This method resolves the OpenOCD Location into any relative environment variable,
	 * like Eclipse Build Variables or IDE Specific Variables
	 *
	 * @param launchConfig
	 * @param scriptPath
	 * @return
	 */
	public File resolveScriptPath(ILaunchConfiguration launchConfig, String scriptPath);

	/**
	 * This method gets the OpenOCD script launch configuration attribute
	 * and then resolves it into any relative environment variable like Eclipse Build Variables or IDE Specific Variables.
	 *
	 * @param launchConfig
	 * @return
	 */
	public File resolveOpenOCDScriptPath(ILaunchConfiguration launchConfig);

	/**
	 * This is the exact opposite of resolveOpenOCDScriptPath.  It takes a passed in OpenOCD file and
	 * converts the absolute path into a relative path based on the project variables.
	 *
	 * @param launchConfig
	 * @param openOCDScriptFile
	 * @return
	 */
	public String getOpenOCDScriptFilePath(ILaunchConfiguration launchConfig, File openOCDScriptFile);
}
