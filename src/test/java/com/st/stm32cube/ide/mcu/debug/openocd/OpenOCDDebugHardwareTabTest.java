/*
 * Drives the OpenOCD section through its widgets, the way a user would. Each test opens a
 * TestHost.Tab on a working copy, sets text or selections and fires the Selection events that SWT
 * does not send on its own, then checks the stored attributes, the generated script, the
 * validation messages or which controls are visible and enabled. Every tab is recorded so close()
 * can dispose its shell, and the ST-LINK system properties some tests set are cleared after each
 * test.
 */
package com.st.stm32cube.ide.mcu.debug.openocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The OpenOCD section of the Debugger tab, through its widgets. */
public class OpenOCDDebugHardwareTabTest {

	/**
	 * The GDB port attribute. On a dual-core target the second core's port is stored under this
	 * key with "1" appended.
	 */
	private static final String PORT = "org.eclipse.cdt.debug.gdbjtag.core.portNumber";

	/**
	 * Every opened tab is recorded here so close() disposes its shell, even when a test fails.
	 */
	private final List<TestHost.Tab> tabs = new ArrayList<>();

	private TestHost.Tab open(ILaunchConfiguration configuration) throws Exception {
		// A working copy, so edits in the section never reach the saved configuration unless a
		// test saves it.
		TestHost.Tab tab = new TestHost.Tab(configuration.getWorkingCopy());
		tabs.add(tab);
		return tab;
	}

	@AfterEach
	public void close() {
		tabs.forEach(tab -> tab.shell.dispose());
		System.clearProperty(STLinkTcpClient.LOCATION_PROPERTY);
		System.clearProperty(STLinkTcpClient.PROBES_PROPERTY);
	}

	/**
	 * Combo.select alone fires no listener, so the Selection event is sent by hand. An item that
	 * is not in the list gives index -1, which select ignores.
	 */
	private static void choose(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static boolean shown(TestHost.Tab tab, String message) {
		// Finds the first label with exactly this text and returns its parent's visibility, not
		// the label's own. It throws when no label has the text.
		return tab.find(Label.class, label -> message.equals(label.getText())).get(0).getParent().getVisible();
	}

	@Test
	public void sectionOpensWithAllItsControls() throws Exception {
		TestHost.Tab tab = open(TestHost.saved(TestHost.project("j1", false), "j1 debug"));
		// Groups are matched by title. containsAll allows extra groups, and the failure message
		// lists all titles found.
		List<String> groups = tab.find(Group.class, group -> true).stream().map(Group::getText).toList();
		assertTrue(groups.containsAll(List.of("OpenOCD Setup", "Configuration Script", "Generator Options", "Connection Setup",
				"Mode Setup", "Break Cross-Trigger Matrix", "Shareable ST-LINK")), groups.toString());
		// Exactly two labels in the section carry an image.
		assertEquals(2, tab.find(Label.class, label -> label.getImage() != null).size());
		for (String list : List.of("Interface:", "Frequency:", "Reset Mode:")) {
			// Each list must offer more than one choice.
			assertTrue(tab.after(list, Combo.class).getItemCount() > 1, list);
		}
	}

	@Test
	public void defaultsComeFromTheProject() throws Exception {
		// A single-core F401 project. The GDB path joins the toolchain path and prefix with "gdb":
		// /opt/toolchain/bin/arm-none-eabi-gdb. The interface comes from the board's SWD, and the
		// script is named after the configuration inside ${ProjDirPath}.
		ILaunchConfigurationWorkingCopy single = TestHost.defaults(TestHost.project("j2", false), "j2 single");
		assertEquals(3333, single.getAttribute(PORT, 0));
		assertEquals("/opt/toolchain/bin/arm-none-eabi-gdb", single.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
		assertTrue(single.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.useRemoteTarget", false));
		assertEquals(IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand, single.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, ""));
		assertEquals("automated", single.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, ""));
		assertEquals("SWD", single.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, ""));
		assertEquals("ST-LINK", single.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE, ""));
		assertEquals("${ProjDirPath}/j2 single.cfg", single.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, ""));

		// On the dual-core H745 project the second core gets port 3334, and the board's JTAG
		// becomes the interface.
		ILaunchConfigurationWorkingCopy dual = TestHost.defaults(TestHost.project("j2 dual", true), "j2 dual");
		assertEquals(3333, dual.getAttribute(PORT, 0));
		assertEquals(3334, dual.getAttribute(PORT + 1, 0));
		assertEquals("JTAG", dual.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, ""));
	}

	@Test
	public void sectionShowsTheStoredValues() throws Exception {
		ILaunchConfigurationWorkingCopy configuration = TestHost.defaults(TestHost.project("j3 dual", true), "j3 dual");
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "/usr/bin/openocd");
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, "-d2");
		// The frequency is stored as text in kHz. 4500.0 must show as "4.5 MHz", and "soft" as
		// "Software system reset".
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, "4500.0");
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, "soft");
		configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, "false");
		// CPU0 holding ["CPU1"] must select the matrix box whose data is "0>1" and leave "1>0"
		// clear.
		configuration.setAttribute("CPU0", List.of("CPU1"));
		TestHost.Tab tab = open(configuration.doSave());
		assertEquals("/usr/bin/openocd", tab.after("OpenOCD Command:", Text.class).getText());
		assertEquals("-d2", tab.after("OpenOCD Options:", Text.class).getText());
		assertEquals("JTAG", tab.after("Interface:", Combo.class).getText());
		assertEquals("4.5 MHz", tab.after("Frequency:", Combo.class).getText());
		assertEquals("Software system reset", tab.after("Reset Mode:", Combo.class).getText());
		assertFalse(tab.button("Enable debug in low power modes").getSelection());
		// The watchdog attribute is not set here, and its box still comes up selected.
		assertTrue(tab.button("Suspend watchdog counters while halted").getSelection());
		assertTrue(tab.find(Group.class, group -> group.getText().startsWith("Break")).get(0).getVisible());
		assertTrue(tab.find(Button.class, box -> "0>1".equals(box.getData())).get(0).getSelection());
		assertFalse(tab.find(Button.class, box -> "1>0".equals(box.getData())).get(0).getSelection());

		TestHost.Tab single = open(TestHost.saved(TestHost.project("j3", false), "j3 single"));
		// The cross-trigger group exists on a single-core project too, but is hidden.
		assertFalse(single.find(Group.class, group -> group.getText().startsWith("Break")).get(0).getVisible());
	}

	@Test
	public void applyStoresEveryControlAndRegeneratesTheScript() throws Exception {
		// Two probes on the ST-LINK server. Checking table row 1 must store the second serial,
		// 0670FF37.
		System.setProperty(STLinkTcpClient.LOCATION_PROPERTY, "/opt/stlink-server");
		System.setProperty(STLinkTcpClient.PROBES_PROPERTY, "066DFF49:usb-key-a,0670FF37:usb-key-b");
		IProject project = TestHost.project("j4 dual", true);
		ILaunchConfigurationWorkingCopy configuration = TestHost.saved(project, "j4 dual").getWorkingCopy();
		// Built directly on this working copy, unlike open(), so performApply writes into the
		// object that is saved below.
		TestHost.Tab tab = new TestHost.Tab(configuration);
		tabs.add(tab);
		tab.after("OpenOCD Command:", Text.class).setText("/usr/bin/openocd");
		tab.after("OpenOCD Options:", Text.class).setText("-d3");
		choose(tab.after("Interface:", Combo.class), "SWD");
		// "4 MHz" must be stored as "4000.0" and written into the script as "adapter speed 4000".
		choose(tab.after("Frequency:", Combo.class), "4 MHz");
		choose(tab.after("Reset Mode:", Combo.class), "Hardware reset");
		// A click with false clears the check box and fires its listener, like unticking it.
		tab.click(tab.button("Enable debug in low power modes"), false);
		tab.click(tab.button("Suspend watchdog counters while halted"), false);
		// Ticking "0>1" must store CPU0 as ["CPU1"] and CPU1 as an empty list, and add the halt
		// event that makes cpu0's halt also halt cpu1.
		tab.click(tab.find(Button.class, box -> "0>1".equals(box.getData())).get(0), true);
		tab.click(tab.button("Shared ST-LINK"), true);
		// setChecked fires no event, so the checked row is only read when performApply runs.
		tab.find(Table.class, table -> true).get(0).getItem(1).setChecked(true);

		// The same two calls, in the same order, as the Apply button of the example window.
		tab.hardware.performApply(configuration);
		tab.hardware.doOnApply(configuration);
		ILaunchConfiguration saved = configuration.doSave();
		assertEquals("/usr/bin/openocd", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, ""));
		assertEquals("-d3", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, ""));
		assertEquals("SWD", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, ""));
		assertEquals("4000.0", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, ""));
		assertEquals("hard", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, ""));
		assertEquals("false", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, ""));
		assertEquals("false", saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED, ""));
		assertTrue(saved.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, false));
		assertEquals(List.of("CPU1"), saved.getAttribute("CPU0", List.of()));
		// The default "x" makes a missing attribute fail. An explicitly empty list must be stored.
		assertEquals(List.of(), saved.getAttribute("CPU1", List.of("x")));
		assertEquals("0670FF37", saved.getAttribute(OpenOCDDebugHardware.STLINK_SELECTED, ""));

		String script = Files.readString(new File(project.getLocation().toFile(), "j4 dual.cfg").toPath());
		for (String line : List.of("hla_layout stlink-tcp", "transport select hla_swd", "adapter speed 4000",
				"reset_config srst_only srst_nogate", "$_CHIPNAME.cpu0 configure -event halted { $_CHIPNAME.cpu1 arp_halt; }")) {
			// Newlines on both sides make each expected text match a whole line of the script.
			assertTrue(script.contains("\n" + line + "\n"), line + " in " + script);
		}
	}

	@Test
	public void applyDeletesTheStaleGeneratedScript() throws Exception {
		IProject project = TestHost.project("j4", false);
		File user = new File(project.getLocation().toFile(), "user.cfg");
		Files.writeString(user.toPath(), "source [find interface/stlink.cfg]\n");
		ILaunchConfigurationWorkingCopy configuration = TestHost.saved(project, "j4 stale").getWorkingCopy();
		TestHost.Tab tab = new TestHost.Tab(configuration);
		tabs.add(tab);
		File generated = new File(project.getLocation().toFile(), "j4 stale.cfg");
		// The generated script already exists by this point, so its removal below is a real
		// change.
		assertTrue(generated.exists());
		tab.click(tab.button("User Defined"), true);
		tab.after("Script File:", Text.class).setText("${ProjDirPath}/user.cfg");
		tab.hardware.performApply(configuration);
		tab.hardware.doOnApply(configuration);
		assertFalse(generated.exists());
		assertTrue(user.exists());
	}

	@Test
	public void validationMessages() throws Exception {
		System.setProperty(STLinkTcpClient.LOCATION_PROPERTY, "/opt/stlink-server");
		TestHost.Tab tab = open(TestHost.saved(TestHost.project("j5", false), "j5 debug"));
		assertNull(tab.lastMessage());
		Text command = tab.after("OpenOCD Command:", Text.class);
		// Text.setText sends a Modify event, so no event is fired by hand.
		command.setText("");
		assertEquals("OpenOCD command not specified", tab.lastMessage());
		// A valid command is put back so its error does not hide the messages checked next.
		command.setText("openocd");

		tab.click(tab.button("Shared ST-LINK"), true);
		// With no probes in the property, Shared ST-LINK reports that none is connected. After
		// probes appear and Refresh is clicked, it reports that none is selected instead.
		assertEquals("Shared ST-LINK: no ST-LINK connected", tab.lastMessage());
		System.setProperty(STLinkTcpClient.PROBES_PROPERTY, "066DFF49:usb-key-a");
		tab.click(tab.button("Refresh"), true);
		assertEquals("Shared ST-LINK: no ST-LINK selected", tab.lastMessage());

		tab.click(tab.button("User Defined"), true);
		tab.after("Script File:", Text.class).setText("${ProjDirPath}/missing.cfg");
		assertEquals("OpenOCD configuration script file not found", tab.lastMessage());
	}

	@Test
	public void userProvidedScriptIsCheckedAndModesKeepTheirPaths() throws Exception {
		IProject project = TestHost.project("j6", false);
		File folder = project.getLocation().toFile();
		// The test expects a script with these stlink-tcp lines to turn on Shared ST-LINK when it
		// is read.
		Files.writeString(new File(folder, "shared.cfg").toPath(), "interface hla\nhla_layout stlink-tcp\nhla_device_desc \"stlink-tcp\"\n");
		// An unclosed brace, so the file exists but cannot be interpreted.
		Files.writeString(new File(folder, "notcl.cfg").toPath(), "if {\n");
		TestHost.Tab tab = open(TestHost.saved(project, "j6 debug"));
		Text script = tab.after("Script File:", Text.class);
		String errorText = "The configuration script file does not exist.";
		String warningText = "The configuration script cannot be interpreted: its settings are not shown.";

		tab.click(tab.button("User Defined"), true);
		script.setText("${ProjDirPath}/missing.cfg");
		assertTrue(shown(tab, errorText));
		assertFalse(tab.button("Reload").getEnabled());

		script.setText("${ProjDirPath}/notcl.cfg");
		assertFalse(shown(tab, errorText));
		assertTrue(shown(tab, warningText));
		assertTrue(tab.button("Reload").getEnabled());

		script.setText("${ProjDirPath}/j6 debug.cfg");
		assertFalse(shown(tab, errorText) || shown(tab, warningText));

		script.setText("${ProjDirPath}/shared.cfg");
		assertFalse(shown(tab, warningText));
		assertTrue(tab.button("Shared ST-LINK").getSelection());

		tab.click(tab.button("Automated Generation"), true);
		// Automated mode gets back its own generated path, and User Defined gets back the last
		// path typed in that mode.
		assertEquals("${ProjDirPath}/j6 debug.cfg", script.getText());
		tab.click(tab.button("User Defined"), true);
		assertEquals("${ProjDirPath}/shared.cfg", script.getText());
	}

	@Test
	public void serverStartsFromDebiansOpenOcdAndItsControlsFollowTheConnectionMode() throws Exception {
		TestHost.Tab tab = open(TestHost.saved(TestHost.project("j9", false), "j9 debug"));
		List<Control> controls = new ArrayList<>(tab.find(Text.class, text -> true));
		controls.addAll(tab.find(Combo.class, combo -> true));
		controls.addAll(tab.find(Link.class, link -> true));
		controls.addAll(tab.find(Button.class, button -> button.getData() == null && !"Refresh".equals(button.getText())
				&& !button.getText().endsWith("generator options...")));
		tab.hardware.connectionModeChanged(false);
		controls.forEach(control -> assertFalse(control.getEnabled(), control.toString()));
		tab.hardware.connectionModeChanged(true);
		controls.forEach(control -> assertTrue(control.getEnabled(), control.toString()));

		// Canonical paths resolve any links, so both checks compare real paths under /usr/bin.
		assertEquals("/usr/bin/openocd", new File(tab.hardware.getServerInstallLocation()).getCanonicalPath());
		assertEquals("/usr/bin", new File(tab.hardware.getServerWorkingDir()).getCanonicalPath());
		assertEquals("3333", tab.hardware.getDefaultPortNumber());
		List<String> commands = new ArrayList<>();
		// A system reset and halt adds exactly one GDB command to the list.
		tab.hardware.doSystemResetAndHalt(commands);
		assertEquals(List.of("monitor reset halt"), commands);
	}
}
