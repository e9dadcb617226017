/*
 * Checks that OpenOCD script generation turns a launch configuration into the expected script, and
 * that its failure cases behave as intended. Stored settings must show up as matching script
 * lines, and a real OpenOCD run on a generated script must stop only at opening the probe. A board
 * script placed in the additional "openocd" folder must come out verbatim. Generation must return
 * null when the template is missing (the error is logged) or when the project has no MCU. The
 * generate helper drives OpenOCDDebugHardware and then reads the file that
 * IMxUOpenOCDScriptGenerator names for the same configuration.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.OpenOCDDebugHardware;
import com.st.stm32cube.ide.mcu.debug.openocd.TestHost;
import com.st.stm32cube.ide.mcu.ide.HostStartup;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

/** The OpenOCD board script of a configuration. */
public class MCUOpenOCDScriptGeneratorTest {

	/**
	 * Generation must report success before the file is read back; the file's location comes from
	 * the configuration, so both calls get the same saved configuration.
	 */
	private static String generate(ILaunchConfiguration configuration) throws Exception {
		assertTrue(new OpenOCDDebugHardware().generateServerStartFiles(configuration));
		return Files.readString(IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration).toPath());
	}

	@Test
	public void scriptFollowsTheStoredSettings() throws Exception {
		ILaunchConfigurationWorkingCopy single = TestHost.defaults(TestHost.project("j7", false), "j7 jtag");
		single.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, "JTAG");
		single.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, "4500.0");
		single.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, "hard");
		single.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, "false");
		single.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED, "false");
		// Saving first gives the generator a configuration that holds the attributes just set on
		// the working copy.
		String script = generate(single.doSave());
		assertTrue(script.contains("\nsource [find interface/stlink.cfg]\ntransport select hla_jtag\n"), script);
		assertTrue(script.contains("\nsource [find target/stm32f4x.cfg]\n"), script);
		// The stored frequency "4500.0" appears as 4500, so the fractional part is not written
		// into the script.
		assertTrue(script.contains("\nadapter speed 4500\n"), script);
		// The reset mode "hard" becomes these two reset_config options.
		assertTrue(script.contains("\nreset_config srst_only srst_nogate\n"), script);
		// With low power and watchdog stop both set to "false", each mmw line has a set mask of 0,
		// so it only clears the listed bits.
		assertTrue(script.contains("\n\tmmw 0xE0042004 0 0x00000007\n"), script);
		assertTrue(script.contains("\n\tmmw 0xE0042008 0 0x00001800\n"), script);

		// The second project is created with true rather than false, which gives it the cpu0 and
		// cpu1 names checked below.
		ILaunchConfigurationWorkingCopy dual = TestHost.defaults(TestHost.project("j7 dual", true), "j7 dual");
		// The list stored under CPU0 names the CPUs that cpu0's halt should also halt.
		dual.setAttribute("CPU0", List.of("CPU1"));
		script = generate(dual.doSave());
		assertTrue(script.contains("\n$_CHIPNAME.cpu0 configure -event halted { $_CHIPNAME.cpu1 arp_halt; }\n"), script);
		// Only cpu0 gets a halted event, so the link runs one way, from cpu0 to cpu1.
		assertFalse(script.contains("cpu1 configure"), script);
	}

	@Test
	public void realOpenOcdStopsOnlyForWantOfAProbe() throws Exception {
		// No probe is attached, so the run is expected to fail at opening one.
		String output = TestHost.runOpenOcd(TestHost.saved(TestHost.project("j7", false), "j7 openocd"));
		assertTrue(output.contains("Error: open failed"), output);
		// Each phrase is taken as a sign of a script fault, so the run must get as far as the
		// probe open without hitting any of them.
		for (String fault : List.of("invalid command", "Unknown", "syntax", "couldn't", "Can't find", "can't read")) {
			assertFalse(output.contains(fault), output);
		}
	}

	@Test
	public void boardsOwnScriptIsCopied() throws Exception {
		ILaunchConfiguration configuration = TestHost.saved(TestHost.project("j7", false), "j7 board");
		File additional = new File(MCUIdePlugin.getAdditionalFile(), "openocd");
		additional.mkdirs();
		try {
			// The script must equal this file's text exactly, so for this project the generator
			// takes the file in place of the template.
			Files.writeString(new File(additional, "nucleo-f401re.cfg").toPath(), "source [find board/st_nucleo_f4.cfg]\n");
			assertEquals("source [find board/st_nucleo_f4.cfg]\n", generate(configuration));
		} finally {
			// File.delete fails quietly on a non-empty folder, so removing the parent folder takes
			// effect only when nothing else is in it.
			for (File file : additional.listFiles()) {
				file.delete();
			}
			additional.delete();
			additional.getParentFile().delete();
		}
	}

	@Test
	public void missingTemplateReturnsNullAndLogs() throws Exception {
		List<IStatus> logged = new ArrayList<>();
		// The listener gathers every status logged while the generator runs, and is removed in the
		// finally block so it stays out of other tests.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// The anonymous subclass names a template that does not exist, which drives generate
			// into its missing-template path.
			MCUOpenOCDScriptGenerator generator = new MCUOpenOCDScriptGenerator(TestHost.saved(TestHost.project("j7", false), "j7 missing")) {
				@Override
				public String getOpenOCDScriptTemplateFile() {
					return "missing.vm";
				}
			};
			assertNull(generator.generate());
		} finally {
			Platform.removeLogListener(listener);
		}
		// The check runs after the listener is removed, on what was gathered during generation.
		assertTrue(logged.stream().anyMatch(status -> status.getMessage().contains(UiMessages.OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text)));
	}

	@Test
	public void projectWithoutDebugDeviceGeneratesNothing() throws Exception {
		// The target is a board with an empty name, so the project has no MCU and therefore no
		// debug device.
		IProject project = HostStartup.createMcuProject("j7 no device", null, HostStartup.target(TargetHelper.BOARD, ""));
		ILaunchConfigurationWorkingCopy configuration = TestHost.defaults(project, "j7 no device");
		// The script path points into the project, so the check below can show that nothing was
		// written there.
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "${ProjDirPath}/j7 no device.cfg");
		assertNull(new MCUOpenOCDScriptGenerator(configuration.doSave()).generate());
		assertFalse(new File(project.getLocation().toFile(), "j7 no device.cfg").exists());
	}
}
