package com.st.stm32cube.ide.mcu.debug.openocd;

import com.st.stm32cube.ide.mcu.ide.HostStartup;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * The host's part in the tests: the runtime, MCU projects and saved launch configurations, made as
 * the host makes them.
 */
public class TestHost {

	static {
		System.setProperty(MCUIdePlugin.ADDITIONAL_LOCATION_PROPERTY, new File("target/additional").getAbsolutePath());
		try {
			HostStartup.start(new File("target/workspace"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A project on a NUCLEO-F401RE board (one CPU), or on a NUCLEO-H745ZI-Q board (two CPUs). */
	public static IProject project(String name, boolean dualCore) throws Exception {
		return HostStartup.createMcuProject(name, null, HostStartup.target(
				TargetHelper.MCU, dualCore ? "STM32H745ZITx" : "STM32F401RETx",
				TargetHelper.CPUS, dualCore ? "0:CM7,1:CM4" : "0:CM4",
				TargetHelper.INTERFACES, "SWD,JTAG",
				TargetHelper.BOARD, dualCore ? "NUCLEO-H745ZI-Q" : "NUCLEO-F401RE",
				TargetHelper.BOARD_INTERFACE, "SWD",
				TargetHelper.BOARD_DEVICE, "ST-LINK",
				TargetHelper.TOOLCHAIN_PREFIX, "arm-none-eabi-",
				TargetHelper.TOOLCHAIN_PATH, "/opt/toolchain/bin"));
	}

	/** A new configuration of the project with the plug-in's defaults, not saved. */
	public static ILaunchConfigurationWorkingCopy defaults(IProject project, String name) throws Exception {
		ILaunchConfigurationWorkingCopy configuration = HostStartup.newLaunchConfiguration(project, name);
		new OpenOCDDebugHardware().setDefaults(configuration);
		return configuration;
	}

	public static ILaunchConfiguration saved(IProject project, String name) throws Exception {
		return defaults(project, name).doSave();
	}
}
