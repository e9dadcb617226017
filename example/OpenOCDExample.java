/*
 * Builds a stand-alone host window around the OpenOCD section so it can be tried without the full
 * IDE. main lays key=value arguments over built-in defaults, starts the host runtime, gets the
 * project, finds or creates the saved "example Debug" configuration, and runs the workbench. Once
 * the workbench has started, a child window holds the section on a working copy of that
 * configuration. Apply moves the section's values into the working copy, saves it and starts a
 * fresh copy. Debug applies first, then builds and starts the OpenOCD command from the saved
 * configuration and watches the process on a background thread. The section reports validation
 * through scheduleUpdateJob, which the message label shows.
 */
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.OpenOCDDebugHardware;
import com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.logger.OpenOCDStreamsProxy;
import com.st.stm32cube.ide.mcu.ide.HostStartup;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Does the host IDE's part, and no more, around the OpenOCD section: boots the runtime, creates or
 * reuses an MCU project, makes an MCU debug launch configuration with the plug-in's defaults, runs
 * the Eclipse workbench and shows the section in a window of it with Apply, Debug and Close. Debug
 * starts OpenOCD as the host does and, when it fails, hands its output to the plug-in's status
 * handler.
 *
 * Arguments, each key=value: workspace and folder (of the project), and the project's target:
 * mcu, cpus, interfaces, board, boardInterface, boardDevice, toolchainPrefix, toolchainPath.
 */
public class OpenOCDExample implements IDebuggerTab {

	private final Display display;
	private final Shell shell;
	private final OpenOCDDebugHardware hardware = new OpenOCDDebugHardware();
	private Label message;
	private ILaunchConfigurationWorkingCopy configuration;

	public static void main(String[] args) throws Exception {
		// The defaults go into a mutable copy because Map.of is immutable and keys are overwritten
		// and removed below; any argument with the same key replaces its default.
		Map<String, String> options = new LinkedHashMap<>(Map.of("workspace", "target/example-workspace", "folder", "",
				TargetHelper.MCU, "STM32F401RETx", TargetHelper.CPUS, "0:CM4", TargetHelper.INTERFACES, "SWD,JTAG",
				TargetHelper.BOARD, "NUCLEO-F401RE", TargetHelper.BOARD_INTERFACE, "SWD", TargetHelper.BOARD_DEVICE, "ST-LINK",
				TargetHelper.TOOLCHAIN_PREFIX, "arm-none-eabi-", TargetHelper.TOOLCHAIN_PATH, ""));
		for (String arg : args) {
			// Only the first '=' splits, so a value may itself contain '='. An argument with no
			// '=' makes indexOf return -1, and substring(0, -1) throws. Unknown keys stay in the
			// map and reach createMcuProject.
			options.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		// workspace and folder are removed here, so only the target keys remain in options when it
		// is passed to createMcuProject.
		HostStartup.start(new File(options.remove("workspace")));
		String folder = options.remove("folder");
		// An empty folder, which is the default, passes null instead of a File.
		IProject project = HostStartup.createMcuProject("example", folder.isEmpty() ? null : new File(folder), options);

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfiguration saved = null;
		// Looks the configuration up by name. With several matches, the last one wins.
		for (ILaunchConfiguration existing : manager.getLaunchConfigurations()) {
			if (existing.getName().equals("example Debug")) {
				saved = existing;
			}
		}
		// Defaults are written only when no configuration of that name exists, so values saved in
		// earlier runs are kept.
		if (saved == null) {
			ILaunchConfigurationWorkingCopy created = HostStartup.newLaunchConfiguration(project, "example Debug");
			new OpenOCDDebugHardware().setDefaults(created);
			saved = created.doSave();
		}
		// A local that is never reassigned, so the anonymous advisor below can capture it.
		ILaunchConfiguration configuration = saved;
		Display display = PlatformUI.createDisplay();
		HostStartup.runWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.debug.ui.DebugPerspective";
			}

			@Override
			public void postStartup() {
				try {
					// Bundles are started after the workbench is up and before the section is
					// built inside its active window.
					HostStartup.startWorkbenchBundles();
					new OpenOCDExample(display, getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getShell())
							.open(configuration);
				} catch (Exception e) {
					// A failure here is only printed. The workbench stays open without the example
					// window.
					e.printStackTrace();
				}
			}
		});
		// Reached once runWorkbench returns, for example after Close has shut the workbench.
		System.exit(0);
	}

	private OpenOCDExample(Display display, Shell workbenchWindow) {
		this.display = display;
		// A child shell of the workbench window with the usual title bar and resize trim.
		this.shell = new Shell(workbenchWindow, SWT.SHELL_TRIM);
	}

	private void open(ILaunchConfiguration saved) throws Exception {
		// All edits go to this working copy. The saved configuration changes only through apply().
		configuration = saved.getWorkingCopy();
		shell.setText("Debug configuration: " + saved.getName());
		shell.setLayout(new GridLayout());
		ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite section = new Composite(scrolled, SWT.NONE);
		section.setLayout(new GridLayout());
		// The scrolled composite stretches the section to the visible area. Scroll bars appear
		// only when the window is smaller than the minimum size set after filling.
		scrolled.setContent(section);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		message = new Label(shell, SWT.NONE);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		button(buttons, "Apply", this::apply);
		button(buttons, "Debug", this::debug);
		// Closing the workbench makes runWorkbench return in main, which then exits the JVM.
		button(buttons, "Close", () -> PlatformUI.getWorkbench().close());

		// Controls must exist before initializeFrom fills them. Passing this lets the section call
		// back scheduleUpdateJob and getShell.
		hardware.createControl(section, this);
		hardware.initializeFrom(configuration);
		// Measured after filling, so the preferred size includes the loaded values and any parts
		// they show.
		scrolled.setMinSize(section.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setSize(900, 800);
		shell.open();
	}

	/**
	 * Unlike Runnable, lets the button actions throw checked exceptions.
	 */
	private interface Action {
		void run() throws Exception;
	}

	private void button(Composite parent, String text, Action action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		// Any exception from an action is printed and its text shown in the message label. Nothing
		// reaches the SWT event loop.
		button.addListener(SWT.Selection, event -> {
			try {
				action.run();
			} catch (Exception e) {
				e.printStackTrace();
				message.setText(e.toString());
			}
		});
	}

	/**
	 * performApply writes the controls into the working copy. doOnApply then regenerates the
	 * script, or deletes a stale one, as the tab tests expect. After the save, the section is
	 * refilled from a fresh working copy, so it shows what was stored. The returned saved
	 * configuration is what debug() launches from.
	 */
	private ILaunchConfiguration apply() throws Exception {
		hardware.performApply(configuration);
		hardware.doOnApply(configuration);
		ILaunchConfiguration saved = configuration.doSave();
		configuration = saved.getWorkingCopy();
		hardware.initializeFrom(configuration);
		return saved;
	}

	private void debug() throws Exception {
		// Debug always saves first, so the command reflects what is on screen.
		ILaunchConfiguration saved = apply();
		// An exception here stops the launch before any file is written or process started, and
		// button() shows it.
		hardware.preLaunchCheck(saved);
		hardware.generateServerStartFiles(saved);
		// The arguments come from the saved configuration and the executable goes in front, e.g.
		// [openocd, -f, "x.cfg", -s, ..., -c, "gdb_port 3333", ...].
		List<String> command = new ArrayList<>(hardware.getServerStartArguments(saved, ILaunchManager.DEBUG_MODE));
		command.add(0, hardware.getServerInstallLocation());
		List<String> environment = new ArrayList<>();
		// Turns the environment map into "key=value" strings, the form DebugPlugin.exec takes.
		hardware.getServerStartEnvironment().forEach((key, value) -> environment.add(key + "=" + value));
		System.out.println("Starting " + command);
		Process process = DebugPlugin.exec(command.toArray(new String[0]), new File(hardware.getServerWorkingDir()),
				environment.toArray(new String[0]));
		// Reads the process's output so it can be collected, decoding it as UTF-8.
		OpenOCDStreamsProxy streams = new OpenOCDStreamsProxy(process, "UTF-8");
		// Waiting on its own thread keeps the UI responsive while OpenOCD runs, which may be for
		// the whole debug session.
		new Thread(() -> {
			try {
				int exitCode = process.waitFor();
				Thread.sleep(200);
				String output = streams.getOutputStreamMonitor().getContents();
				System.out.print(output);
				System.out.println("OpenOCD ended with " + exitCode);
				if (exitCode != 0) {
					// Only a non-zero exit is reported. The label and the handler are touched
					// through asyncExec on the UI thread.
					display.asyncExec(() -> failed(saved, output));
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag, and the thread ends without reporting anything.
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	private void failed(ILaunchConfiguration saved, String output) {
		// The plug-in's id and the OpenOCD-not-running code and message identify the failure. The
		// collected output travels as the exception's message, so the handler has it.
		IStatus status = new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.openocd",
				IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_RUNNING,
				IOPENOCDLaunchConfigurationConstants.ERR_MSG_OPENOCD_NOT_RUNNING, new Exception(output));
		// Set before the handler is looked up, so the label shows the failure even if handling
		// throws.
		message.setText(IOPENOCDLaunchConfigurationConstants.ERR_MSG_OPENOCD_NOT_RUNNING);
		try {
			IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
			// The saved configuration is passed as the source, and any exception from lookup or
			// handling is shown instead of propagating.
			handler.handleStatus(status, saved);
		} catch (Exception e) {
			e.printStackTrace();
			message.setText(e.toString());
		}
	}

	/**
	 * Called by the section when its values change. The guard skips calls made before the label
	 * exists or after the window is disposed, and no error clears the label to an empty string.
	 */
	@Override
	public void scheduleUpdateJob() {
		if (message != null && !message.isDisposed()) {
			message.setText(hardware.getConfigurationErrorMsg().orElse(""));
		}
	}

	@Override
	public Shell getShell() {
		return shell;
	}
}
