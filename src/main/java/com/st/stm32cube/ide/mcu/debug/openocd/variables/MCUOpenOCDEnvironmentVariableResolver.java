package com.st.stm32cube.ide.mcu.debug.openocd.variables;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class is responsible for converting Core Variables to their absolute paths.  It also
 * is responsible for converting absolute paths to IDE specific variables for consumption
 * by OpenOCD.
 */
public class MCUOpenOCDEnvironmentVariableResolver implements IMxUOpenOCDEnvironmentVariableResolver {

	/** Variable to get the OpenOCD script repository location */
	public static final String VAR_OPENOCD_SCRIPT_ROOT_PATH = "stm32_openocd_script_root_path"; //$NON-NLS-1$

	/** Variable to get the OpenOCD binary location */
	public static final String VAR_OPENOCD_BINARY_ROOT_PATH = "stm32cubeide_openocd_path"; //$NON-NLS-1$

	/**
	 * Reads the script path from the launch configuration when scriptPath is null; if that read
	 * fails, scriptPath stays null and null is returned.
	 */
	@Override
	public File resolveScriptPath(ILaunchConfiguration launchConfig, String scriptPath) {
		// Get from the launch configuration if not passed in
		if (null == scriptPath) {
			try {
				scriptPath = launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, ""); //$NON-NLS-1$
			} catch (CoreException e) {
				// Do nothing we expect exceptions here
			}
		}

		// If empty then NULL out the string
		if (null != scriptPath && scriptPath.isEmpty()) {
			// Treats an empty setting the same as a missing one, so callers get null rather than a
			// File for the empty path.
			scriptPath = null;
		}

		/*
		 * Begin obtaining CDT Build Resources because we need them for anything else while computing the path
		 */
		if (null == scriptPath) {
			return null;
		}

		// Get the CDT Build Configuration for doing variable substitution
		ICProjectDescription projDescription = null;
		// When the configuration named by the launch's build-config id is not found, falls back to
		// the project's active configuration; with no project, configDescription stays null.
		IProject project;
		ICConfigurationDescription configDescription = null;
		try {
			project = MCUDebugPlugin.getProject(launchConfig);

			if (null != project) {
				projDescription = CoreModel.getDefault().getProjectDescription(project);
			}
			if (null != projDescription) {
				configDescription = projDescription
						.getConfigurationById(launchConfig.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""/*Empty String*/)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (null == configDescription) {
				if (null != projDescription) {
					configDescription = projDescription.getActiveConfiguration();
				}
			}
		} catch (CoreException e) {
			// Should not be here we can't work without the configuration description
			return null;
		}

		/*
		 * Resolve the value
		 */
		ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();
		try {
			// Expands build and IDE variables against the chosen configuration, e.g.
			// "${ProjDirPath}/board.cfg" becomes the project location followed by "/board.cfg".
			scriptPath = varManager.resolveValue(scriptPath, /* Empty */"", null, configDescription);
		} catch (CdtVariableException e) {
			return null;
		}

		// Return the value
		return (null == scriptPath) ? null : new File(scriptPath);
	}

	@Override
	public File resolveOpenOCDScriptPath(ILaunchConfiguration launchConfig) {
		// Passing null makes resolveScriptPath take the path from the launch configuration's
		// OpenOCD script attribute.
		return resolveScriptPath(launchConfig, null);
	}

	@Override
	public String getOpenOCDScriptFilePath(ILaunchConfiguration launchConfig, File openOCDScriptFile) {

		// If the file is null we can do nothing
		if (null == openOCDScriptFile) {
			return null;
		}

		// Get Scripts folder paths as well as the path that is passed in
		String scriptPath = openOCDScriptFile.getAbsolutePath();

		// If the script path is an external file we don't have to deal with anything as we don't do
		// any abstraction on external files.
		IProject project = MCUDebugPlugin.getProject(launchConfig);
		// Project-relative paths take priority over the common script repository; only the first
		// matching prefix is replaced with its variable.
		if (null == project) {
			// We didn't find the project so return the scriptPath which is absolute
			return scriptPath; //External
		} else if (null != project && scriptPath.contains(project.getLocation().toOSString())) {
			// Replace the path with the local path
			scriptPath = scriptPath.replace(project.getLocation().toOSString(), "${ProjDirPath}"); //$NON-NLS-1$
		} else if (null != getCommonReferenceOpenOCDScriptRepository()
				&& scriptPath.contains(getCommonReferenceOpenOCDScriptRepository().getAbsolutePath())) {
			// Next try to see if it is in our common scripts directory
			scriptPath = scriptPath.replace(getCommonReferenceOpenOCDScriptRepository().getAbsolutePath(),
					"${" + VAR_OPENOCD_SCRIPT_ROOT_PATH + "}");
		}

		return scriptPath;
	}

	/**
	 * Gets the OpenOCD common reference script repository
	 *
	 * @return the scripts directory, or null if it does not exist or cannot be located
	 */
	public File getCommonReferenceOpenOCDScriptRepository() {
		// Returns null when the scripts directory does not exist or its location cannot be
		// computed, so callers must check for null.
		File scriptDir = null;
		try {
			scriptDir = new File(MCUDebugPlugin.getResourceLocation(), MCUDebugOpenOCDCommonSetupManager.OPENOCD_SCRIPTS_DIR);
			if (!scriptDir.exists()) {
				scriptDir = null;
			}
		} catch (URISyntaxException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			scriptDir = null;
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			scriptDir = null;
		}

		return scriptDir;
	}

	@Override
	public String resolveValue(IDynamicVariable var, String argument) throws CoreException {
		// Only the script-root variable is resolved here; any other variable name yields an empty
		// string.
		if (var.getName().equals(VAR_OPENOCD_SCRIPT_ROOT_PATH)) {
			// getCommonReferenceOpenOCDScriptRepository can return null, in which case this call
			// throws a NullPointerException.
			return this.getCommonReferenceOpenOCDScriptRepository().getAbsolutePath();
		} else {
			return "";
		}
	}
}
