/*
 * Finds OpenOCD .cfg scripts in two places: a per-launch script in the project root named after
 * the launch configuration, and a board script in a repository, matched by file name ignoring
 * case. Implementations produce a generated script and report the repositories it uses.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IMxUOpenOCDScriptGenerator {

	public File generate();

	public File getBackDoorOpenOcdScriptRepository();

	public File getOpenOCDBoardScriptRepository();
	
	public static File getLocalScriptFile(ILaunchConfiguration launchConfig) {
		File result = null;
		IProject project = MCUDebugPlugin.getProject(launchConfig);
		if (project != null && project.exists()) {
			result = getLocalScriptFile(project, launchConfig.getName());
		}
		return result;
	}
	
	public static File getLocalScriptFile(IProject project, String launchConfigName) {
		// Returns null if the project is null or does not exist, or if the name is null or empty.
		// For example, a configuration named "app Debug" gives "app Debug.cfg" in the project's
		// location.
		if (project != null && project.exists() && (launchConfigName != null) && (!launchConfigName.isEmpty())) {
			return new File(project.getLocation().toFile(), new StringBuilder(launchConfigName).append(".cfg").toString()); //$NON-NLS-1$
		} else {
			return null;
		}
	}
	
	/**
	 * scriptRepository must not be null. The match ignores case, so "nucleo" finds "NUCLEO.cfg". A
	 * null boardName is turned into "null.cfg". The first match in listing order is returned.
	 */
	public static File lookForOpenOcdScript(String boardName, File scriptRepository) {
		if (scriptRepository.exists()) {
			for (File scriptFile : scriptRepository.listFiles()) {
				if (scriptFile.getName().equalsIgnoreCase(new StringBuilder(String.valueOf(boardName)).append(".cfg").toString())) { //$NON-NLS-1$
				    return scriptFile;
				}
			}
		}
		return null;
	}

}
