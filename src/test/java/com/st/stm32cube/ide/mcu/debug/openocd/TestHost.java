package com.st.stm32cube.ide.mcu.debug.openocd;

import com.st.stm32cube.ide.mcu.ide.HostStartup;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The host's part in the tests: the runtime, MCU projects and saved launch configurations, made as
 * the host makes them.
 */
public class TestHost {

	static {
		// Set before start so the runtime sees it. The static block runs once per JVM, on first
		// use of the class.
		System.setProperty(MCUIdePlugin.ADDITIONAL_LOCATION_PROPERTY, new File("target/additional").getAbsolutePath());
		try {
			HostStartup.start(new File("target/workspace"));
		} catch (Exception e) {
			// A failed start fails class initialisation, and later uses of the class throw
			// NoClassDefFoundError.
			throw new IllegalStateException(e);
		}
	}

	/** Makes sure the runtime runs. */
	public static void start() {
	}

	/** A project on a NUCLEO-F401RE board (one CPU), or on a NUCLEO-H745ZI-Q board (two CPUs). */
	public static IProject project(String name, boolean dualCore) throws Exception {
		// The toolchain path here produces the gdb path checked in the defaults test.
		return HostStartup.createMcuProject(name, null, HostStartup.target(
				TargetHelper.MCU, dualCore ? "STM32H745ZITx" : "STM32F401RETx",
				TargetHelper.CPUS, dualCore ? "0:CM7,1:CM4" : "0:CM4",
				TargetHelper.INTERFACES, "SWD,JTAG",
				TargetHelper.BOARD, dualCore ? "NUCLEO-H745ZI-Q" : "NUCLEO-F401RE",
				TargetHelper.BOARD_INTERFACE, dualCore ? "JTAG" : "SWD",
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

	/**
	 * Starts Debian's OpenOCD as the host does for a debug session of the saved configuration (its
	 * script generated first) and returns what it printed, once it has stopped.
	 */
	public static String runOpenOcd(ILaunchConfiguration configuration) throws Exception {
		OpenOCDDebugHardware hardware = new OpenOCDDebugHardware();
		hardware.generateServerStartFiles(configuration);
		List<String> command = new ArrayList<>(hardware.getServerStartArguments(configuration, "debug"));
		command.add(0, hardware.getServerInstallLocation());
		// Error output is merged so a single read gets everything. readAllBytes returns only once
		// OpenOCD closes its output, which is why waitFor follows.
		Process process = new ProcessBuilder(command).directory(new File(hardware.getServerWorkingDir()))
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	/** The OpenOCD section in a window, as the host's Debugger tab holds it, filled from the configuration. */
	public static class Tab implements IDebuggerTab {
		/**
		 * Display.getDefault creates the display on the calling thread if none exists.
		 */
		public final Shell shell = new Shell(Display.getDefault());
		public final OpenOCDDebugHardware hardware = new OpenOCDDebugHardware();
		/** What the tab would show after each update: the section's error message, or null. */
		public final List<String> messages = new ArrayList<>();

		public Tab(ILaunchConfiguration configuration) {
			shell.setLayout(new GridLayout());
			Composite section = new Composite(shell, SWT.NONE);
			section.setLayout(new GridLayout());
			// Same order as the host: the controls first, then their values.
			hardware.createControl(section, this);
			hardware.initializeFrom(configuration);
		}

		@Override
		public void scheduleUpdateJob() {
			Optional<String> message = hardware.getConfigurationErrorMsg();
			// null stands for no error message.
			messages.add(message.orElse(null));
		}

		@Override
		public Shell getShell() {
			return shell;
		}

		public String lastMessage() {
			// Cleared and asked again, so the result reflects the current controls rather than
			// earlier updates.
			messages.clear();
			scheduleUpdateJob();
			return messages.get(0);
		}

		public <T extends Control> List<T> find(Class<T> type, Predicate<T> filter) {
			List<T> found = new ArrayList<>();
			collect(shell, type, filter, found);
			return found;
		}

		private static <T extends Control> void collect(Control control, Class<T> type, Predicate<T> filter, List<T> found) {
			// Depth-first with the parent before its children, so get(0) finds the first match in
			// widget order.
			if (type.isInstance(control) && filter.test(type.cast(control))) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					collect(child, type, filter, found);
				}
			}
		}

		public Button button(String text) {
			return find(Button.class, button -> text.equals(button.getText())).get(0);
		}

		/** The control of that type that follows the label with that text. */
		public <T extends Control> T after(String label, Class<T> type) {
			Label found = find(Label.class, candidate -> label.equals(candidate.getText())).get(0);
			Control[] siblings = found.getParent().getChildren();
			// Only later siblings in the same parent are searched; if none matches, the label text
			// is thrown.
			for (int i = List.of(siblings).indexOf(found) + 1; i < siblings.length; i++) {
				if (type.isInstance(siblings[i])) {
					return type.cast(siblings[i]);
				}
			}
			throw new IllegalArgumentException(label);
		}

		/** Selects the button as a click does; a radio button's partner is left to the listener. */
		public void click(Button button, boolean selection) {
			// setSelection sends no event, so the listener is notified as a click would.
			button.setSelection(selection);
			button.notifyListeners(SWT.Selection, new Event());
		}
	}
}
