/*
 * Checks the OpenOCD command line that the hardware builds from a saved configuration, and the
 * ST-LINK choice made before a launch. The first test covers debug and run arguments and the empty
 * result for a missing script. The second sets the ST-LINK server location and probe list through
 * system properties, then clears them in finally.
 */
package com.st.stm32cube.ide.mcu.debug.openocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

/** The OpenOCD command line of a saved configuration. */
public class OpenOCDDebugHardwareServerTest {

	@Test
	public void debugAndRunArguments() throws Exception {
		IProject project = TestHost.project("j8", false);
		ILaunchConfigurationWorkingCopy configuration = TestHost.defaults(project, "j8 debug");
		// The expected arguments show all three ports following this value: gdb_port 3334,
		// tcl_port 6667 and telnet_port 4445.
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3334);
		// The quoted part must come out as one argument without its quotes: "-d3" and "-c init".
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, "-d3 \"-c init\"");
		ILaunchConfiguration saved = configuration.doSave();
		// The script is written by hand because the arguments are built only when it exists, as
		// the last check shows.
		File script = new File(project.getLocation().toFile(), "j8 debug.cfg");
		Files.writeString(script.toPath(), "# board\n");
		String repository = new MCUOpenOCDEnvironmentVariableResolver().getCommonReferenceOpenOCDScriptRepository().getAbsolutePath();
		OpenOCDDebugHardware hardware = new OpenOCDDebugHardware();

		// The order is fixed: the script by file name, its folder and then the common repository
		// as search paths, the user's options, then the three port commands.
		assertEquals(List.of("-f", "j8 debug.cfg", "-s", script.getParent(), "-s", repository, "-d3", "-c init",
				"-c", "gdb_port 3334", "-c", "tcl_port 6667", "-c", "telnet_port 4445"),
				hardware.getServerStartArguments(saved, "debug"));
		List<String> run = hardware.getServerStartArguments(saved, "run");
		// In run mode the list ends with a program command on the project's Debug/j8.elf, in
		// braces, followed by verify reset exit.
		assertEquals(List.of("-c", "program {" + project.getLocation().append("Debug/j8.elf").toOSString() + "} verify reset exit"),
				run.subList(run.size() - 2, run.size()));

		ILaunchConfigurationWorkingCopy missing = saved.getWorkingCopy();
		missing.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "${ProjDirPath}/none.cfg");
		// A script path that resolves to no file gives an empty argument list rather than an
		// error.
		assertTrue(hardware.getServerStartArguments(missing.doSave(), "debug").isEmpty());
	}

	/** The chosen ST-LINK is selected on the ST-LINK server before launch. */
	@Test
	public void preLaunchCheckChoosesTheStLink() throws Exception {
		// Shareable is turned on, yet without STLINK_SELECTED the first check chooses no USB key.
		ILaunchConfigurationWorkingCopy configuration = TestHost.defaults(TestHost.project("j10", false), "j10 debug");
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, true);
		System.setProperty(STLinkTcpClient.LOCATION_PROPERTY, "/opt/stlink-server");
		// Each entry pairs a probe serial with its USB key. Selecting serial 0670FF37 must choose
		// usb-key-b.
		System.setProperty(STLinkTcpClient.PROBES_PROPERTY, "066DFF49:usb-key-a,0670FF37:usb-key-b");
		try {
			STLinkModelProvider.INSTANCE.updateSTLinks();
			// Clears any key chosen by an earlier test, so the null check below means something.
			STLinkTcpClient.resetChosenUsbKey();
			new OpenOCDDebugHardware().preLaunchCheck(configuration.doSave());
			assertNull(STLinkTcpClient.getChosenUsbKey());

			configuration.setAttribute(OpenOCDDebugHardware.STLINK_SELECTED, "0670FF37");
			new OpenOCDDebugHardware().preLaunchCheck(configuration.doSave());
			assertEquals("usb-key-b", STLinkTcpClient.getChosenUsbKey());
		} finally {
			System.clearProperty(STLinkTcpClient.LOCATION_PROPERTY);
			System.clearProperty(STLinkTcpClient.PROBES_PROPERTY);
		}
	}
}
