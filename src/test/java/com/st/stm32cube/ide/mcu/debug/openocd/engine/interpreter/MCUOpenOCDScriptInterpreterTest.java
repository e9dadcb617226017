/*
 * Runs user-written OpenOCD scripts through MCUOpenOCDScriptInterpreter. It checks
 * shareable-device detection, that asking for the result before run throws IllegalStateException,
 * and that a Tcl error propagates out of run. One project and one saved configuration are shared
 * by all tests. Every script is written to the same user.cfg, and tests check that no
 * "*.resolved.cfg" file is left in the project afterwards.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.openocd.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.TclException;

/** A user's OpenOCD script interpreted through the Tcl emulator. */
public class MCUOpenOCDScriptInterpreterTest {

	private static IProject project;
	private static ILaunchConfigurationWorkingCopy configuration;

	/**
	 * Runs once before all tests, so the static project and configuration are shared by every
	 * test.
	 */
	@BeforeAll
	public static void configuration() throws Exception {
		project = TestHost.project("j12", false);
		configuration = TestHost.saved(project, "j12 debug").getWorkingCopy();
	}

	private static MCUOpenOCDScriptInterpreter interpreter(String script) throws Exception {
		// Each call overwrites the same user.cfg, so a test runs one interpreter before writing
		// the next script.
		File file = new File(project.getLocation().toFile(), "user.cfg");
		Files.writeString(file.toPath(), script);
		return new MCUOpenOCDScriptInterpreter(configuration, file);
	}

	private static void assertNoResolvedFile() {
		// The filter keeps only names ending in ".resolved.cfg", and the test expects an empty
		// array.
		assertArrayEquals(new String[0], project.getLocation().toFile().list((dir, name) -> name.endsWith(".resolved.cfg")));
	}

	@Test
	public void shareableDeviceIsFoundThroughVariablesAndSourcedScripts() throws Exception {
		String target = "transport select hla_swd\nsource [find target/stm32l4x.cfg]\n";
		// The ST-LINK layout reaches hla_layout and hla_device_desc only through the $layout
		// variable and an if block, so detection has to follow Tcl variable substitution.
		MCUOpenOCDScriptInterpreter shared = interpreter("set layout stlink-tcp\ninterface hla\nif {$layout ne \"\"} {\n  hla_layout $layout\n}\n"
				+ "hla_device_desc \"$layout\"\n" + target);
		shared.run();
		assertTrue(shared.isShareableDeviceEnabled());

		// The same target with the interface/stlink.cfg script instead must not count as
		// shareable.
		MCUOpenOCDScriptInterpreter notShared = interpreter("source [find interface/stlink.cfg]\n" + target);
		notShared.run();
		assertFalse(notShared.isShareableDeviceEnabled());
		assertNoResolvedFile();
	}

	@Test
	public void resultBeforeRunIsAnError() throws Exception {
		assertThrows(IllegalStateException.class, () -> interpreter("interface hla\n").isShareableDeviceEnabled());
	}

	@Test
	public void tclErrorLeavesNoResolvedFile() throws Exception {
		// The division by zero inside expr raises a TclException, which run lets through, and no
		// resolved file may remain afterwards.
		MCUOpenOCDScriptInterpreter broken = interpreter("set speed [expr {1 / 0}]\nadapter speed $speed\n");
		assertThrows(TclException.class, broken::run);
		assertNoResolvedFile();
	}
}
