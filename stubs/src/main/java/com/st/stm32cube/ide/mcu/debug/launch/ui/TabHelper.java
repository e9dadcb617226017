/*
 * Stand-in for the host IDE's launch tab helper: the number of CPUs of a launch's project and the
 * per-CPU attributes (CPU 0 under the plain key, CPU i under the key followed by i).
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class TabHelper {

	/** At least 1. */
	public int getNbCpusFromConfig(ILaunchConfiguration configuration) {
		Mcu mcu = MCUDebugPlugin.getMcuFromConfig(configuration).orElse(null);
		return (mcu == null || mcu.getCpus().isEmpty()) ? 1 : mcu.getCpus().size();
	}

	private static String getAttributeName(String key, int cpuIndex) {
		return (cpuIndex == 0) ? key : key + cpuIndex;
	}

	public void setAttribute(ILaunchConfigurationWorkingCopy configuration, String key, int cpuIndex, int value) {
		configuration.setAttribute(getAttributeName(key, cpuIndex), value);
	}

	public IProject getProject(ILaunchConfiguration configuration) {
		return MCUDebugPlugin.getProject(configuration);
	}
}
