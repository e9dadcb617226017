/*
 * Produces the OpenOCD board script file that a debug launch uses. generate() first resolves the
 * target path from the launch configuration and recreates that file empty. It then looks for a
 * board-specific script, first in the additional openocd directory and then in the installed
 * st_board repository, and copies it over the target if one is found. Otherwise it merges a
 * Velocity template with a context built from the configuration's board, MCU, CPU and debug
 * settings. Failures show an error dialog or go to the log, and generate() then returns null. The
 * resolved target file is kept in a field, so later calls reuse that path.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.slf4j.helpers.NOPLoggerFactory;

public class MCUOpenOCDScriptGenerator implements IMxUOpenOCDScriptGenerator {

	/**
	 * Path relative to the plugin resource location; getOpenOCDScriptTemplateRepository() joins
	 * the two, giving OPENOCD_SCRIPTS_DIR followed by the "board" subdirectory.
	 */
	private static final String OPENOCD_SCRIPT_TEMPLATE_REPOSITORY =
			new StringBuilder(
					MCUDebugOpenOCDCommonSetupManager.OPENOCD_SCRIPTS_DIR).append(File.separator).append("board").toString(); //$NON-NLS-1$
	private static final String OPENOCD_SCRIPT_TEMPLATE = "stm32_st_board.vm"; //$NON-NLS-1$
	/**
	 * Target script; when null it is resolved from the launch configuration's script attribute on
	 * the first generate() call and then kept for later calls.
	 */
	private File			   openOCDScriptFile;
	private ILaunchConfiguration launchConfig;

	/**
	 * Being private, this keeps outside code from building a generator without a launch
	 * configuration.
	 */
	@SuppressWarnings("unused")
	private MCUOpenOCDScriptGenerator() { }

	/**
	 * Constructor
	 * 
	 * @param configuration - the eclipse launch configuration
	 */
	public MCUOpenOCDScriptGenerator(ILaunchConfiguration configuration) {
		// Passing null defers the target path until generate() resolves it from the configuration.
		this(configuration, null);
	}

	/**
	 * Constructor
	 * 
	 * @param configuration - the eclipse launch configuration
	 * @param openOCDScriptFile - the OpenOCD script file is already known
	 */
	public MCUOpenOCDScriptGenerator(ILaunchConfiguration configuration, File openOCDScriptFile) {
		super();
		this.openOCDScriptFile = openOCDScriptFile;
		launchConfig = configuration;
	}

	/* (non-Javadoc)
	 * @see com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator#generate()
	 */
	@Override
	public File generate() {

		if (MCUDebugPlugin.isDebugDeviceLessProject(launchConfig)) {
			// for debug device less project, no script is needed
			return null;
		}

		// Null here means no path could be resolved or the file could not be recreated, so there
		// is nowhere to write.
		File generatedOpenOCDScriptFile = getGeneratedOpenOcdScriptFile();
		if (generatedOpenOCDScriptFile == null) {
			return null;
		}

		// A board-specific script takes precedence over the template; when one exists, the else
		// branch copies it under the target's name.
		File backDoorOpenOCDScriptFile = getBackDoorOpenOcdScriptFile();
		if (backDoorOpenOCDScriptFile == null) {
			Thread t = Thread.currentThread();
			ClassLoader savedClassLoader = t.getContextClassLoader();
			try {
				VelocityEngine velocityEngine = new VelocityEngine();

				// Velocity runs with its own class loader as the thread context loader; the
				// finally block restores the caller's loader on every exit, including the early
				// returns.
				t.setContextClassLoader(velocityEngine.getClass().getClassLoader());
				// A no-operation logger keeps Velocity's internal logging silent.
				velocityEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger("")); //$NON-NLS-1$ //$NON-NLS-2$
				// Roots the file loader at the template directory, so the bare template name
				// passed to mergeTemplate resolves inside it.
				velocityEngine.addProperty("file.resource.loader.path", getOpenOCDScriptTemplateRepository().getAbsolutePath()); //$NON-NLS-1$
				velocityEngine.init();

				VelocityContext context = getTemplateContext();
				// A null context comes from a missing MCU, an unreadable or unparsable attribute,
				// or a failed CPU lookup; there is no real exception, so a new IOException is
				// passed just to fill the dialog. The emptied target file stays on disk.
				if (context == null) {
					MCULoggerPlugin.errorDialog(
							MCUDebugPlugin.getUniqueIdentifier(), 
							UiMessages.OpenOcdScriptGenerator_Error_Dialog_Title,
							UiMessages.OpenOcdScriptGenerator_Error_InvalidTemplateContext_Dialog_Text,
							new IOException());
					return null;
				}

				// The target file was just deleted and recreated empty by
				// getGeneratedOpenOcdScriptFile(), so this writer starts from an empty file. If
				// the merge throws, the writer is still closed, and the file may be left partly
				// written.
				try (PrintWriter scriptWriter = new PrintWriter(generatedOpenOCDScriptFile)) {
					velocityEngine.mergeTemplate(getOpenOCDScriptTemplateFile(), "UTF-8", context, scriptWriter); //$NON-NLS-1$
				}
			} catch (ResourceNotFoundException rnfe) {
				popupErrorDialog(rnfe, UiMessages.OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text);
				return null;
			} catch (ParseErrorException pee) {
				popupErrorDialog(pee, UiMessages.OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				return null;
			} catch (MethodInvocationException mie) {
				popupErrorDialog(mie, UiMessages.OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				return null;
			} catch (VelocityException vele) {
				popupErrorDialog(vele, UiMessages.OpenOcdScriptGenerator_Error_VelocityInitialization_Dialog_Text);
				return null;
			} catch (URISyntaxException use) {
				popupErrorDialog(use, UiMessages.OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text);
				return null;
			} catch (IOException ioe) {
				popupErrorDialog(ioe, UiMessages.OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text);
				return null;
			} catch (Exception e) {
				popupErrorDialog(e, UiMessages.OpenOcdScriptGenerator_Error_Internal_Dialog_Text);
				return null;
			} finally {
				t.setContextClassLoader(savedClassLoader);
			}
		} else {
			try {
				// Copies the board script into the target's directory under the target's name,
				// replacing the empty file just created; on failure the error is only logged and
				// the method returns null.
				FileUtils.copyFileInto(backDoorOpenOCDScriptFile, generatedOpenOCDScriptFile.getName(), generatedOpenOCDScriptFile.getParentFile());
			} catch (IOException e) {
				MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
				generatedOpenOCDScriptFile = null;
			}
		}

		// Refresh project to avoid the need to refresh when this file is created and not yet known by eclipse
		if (generatedOpenOCDScriptFile != null) {
			// Refreshing one level deep lets the workspace see the new file; a refresh failure is
			// ignored because the script is already written.
			IProject project = MCUDebugPlugin.getProject(launchConfig);
			if (project != null) {
				try {
					project.refreshLocal(IProject.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException e) {
					// nothing to do here
				}
			}
		}

		return generatedOpenOCDScriptFile;
	}

	/**
	 * Return the Template Repository absolute path
	 */
	public File getOpenOCDScriptTemplateRepository() throws URISyntaxException, IOException {
		// Combines the plugin resource location with the relative template path held in
		// OPENOCD_SCRIPT_TEMPLATE_REPOSITORY.
		return new File(MCUDebugPlugin.getResourceLocation(), OPENOCD_SCRIPT_TEMPLATE_REPOSITORY);
	}

	/**
	 * Return the Template file name
	 */
	public String getOpenOCDScriptTemplateFile() {
		return OPENOCD_SCRIPT_TEMPLATE;
	}

	/*
	 * Print popup error message dialog
	 */
	private void popupErrorDialog(Exception e, String errorMsg) {
		MCULoggerPlugin.errorDialog(
				MCUDebugPlugin.getUniqueIdentifier(), 
				UiMessages.OpenOcdScriptGenerator_Error_Dialog_Title,
				errorMsg, 
				e);

	}

	private File getGeneratedOpenOcdScriptFile() {
		if (openOCDScriptFile == null) {
			try {
				// An unset attribute yields an empty string, which is still handed to the
				// resolver; a CoreException leaves the field null.
				String scriptPath = launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, ""); //$NON-NLS-1$
				openOCDScriptFile = new MCUOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, scriptPath);
			} catch (CoreException e) {
				// ignored, the script file stays unknown
			}
		}

		if (openOCDScriptFile == null) {
			return null;
		}

		// Creates any missing parent directories; if that fails, createNewFile below throws and
		// the error is logged.
		openOCDScriptFile.getParentFile().mkdirs();
		try {
			// Deleting before createNewFile makes sure the returned file exists and is empty. If
			// createNewFile returns false, the file is still present and null is returned.
			FileUtils.delete(openOCDScriptFile.toPath());

			if (openOCDScriptFile.createNewFile()) {
				return openOCDScriptFile;
			}
			return null;
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	@Override
	public File getBackDoorOpenOcdScriptRepository() {
		// Returns the directory holding the board script found by the same lookup, or null when no
		// board script exists.
		File openOCDScriptBackDoorFile = getBackDoorOpenOcdScriptFile();
		if (openOCDScriptBackDoorFile != null) {
			return getBackDoorOpenOcdScriptFile().getParentFile();
		}
		return null;
	}

	/*
	 * 1 - Check the additional openocd directory
	 * 2 - Check the installed board script repository
	 */
	private File getBackDoorOpenOcdScriptFile() {
		File openOCDScriptFile = null;
		String boardName = null;

		// 0 - retrieve board name. Return null if board is not defined
		Board board = MCUDebugPlugin.getBoardFromConfig(launchConfig).orElse(null);
		if (board != null) {
			boardName = board.getName();
		}
		// Without a board name there is nothing to look up, so null sends generate() down the
		// template path.
		if ((boardName == null) || boardName.isEmpty()) {
			return openOCDScriptFile;
		}

		// 1 - Check into the additional openocd directory
		File scriptRepository = new File(MCUIdePlugin.getAdditionalFile(), "openocd"); //$NON-NLS-1$
		openOCDScriptFile = IMxUOpenOCDScriptGenerator.lookForOpenOcdScript(boardName, scriptRepository);
		if (openOCDScriptFile != null) {
			return openOCDScriptFile;
		}

		// 2 - Check into st_board script repository installed
		scriptRepository = getOpenOCDBoardScriptRepository();
		openOCDScriptFile = IMxUOpenOCDScriptGenerator.lookForOpenOcdScript(boardName, scriptRepository);
		if (openOCDScriptFile != null) {
			return openOCDScriptFile;
		}

		// Null when neither repository holds a script for the board.
		return openOCDScriptFile;
	}

	/**
	 * Return a Velocity Context including all the resources
	 * required to build an "OpenOCD script board" file.
	 */
	public VelocityContext getTemplateContext() {
		String boardName = null;
		Mcu mcu = null;
		DebugInterfaceEnum debugIF = null;
		DebugDeviceEnum debugDEV = null;
		Double debugIFFrequency = null;
		Boolean isShareableDeviceAllowed = null;
		ResetMode resetMode = null;
		Boolean isLowPowerModeAllowed = null;
		Boolean isWatchdogStopWhenHaltedAllowed = null;

		// Keys are "CPU" plus the CPU index, for example "CPU0"; only CPUs whose attribute list is
		// non-empty get an entry.
		Map<String, List<String>> bctmMap = new HashMap<>();
		try {
			// Retrieve board name
			Board board = MCUDebugPlugin.getBoardFromConfig(launchConfig).orElse(null);
			if (board != null) {
				boardName = board.getName();
			}

			// Retrieve mcu
			mcu = MCUDebugPlugin.getMcuFromConfig(launchConfig).orElse(null);

			// Retrieve OpenOCD configuration
			debugIF = DebugInterfaceEnum.fromString(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE));
			debugDEV = DebugDeviceEnum.fromString(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE));
			// A non-numeric value makes parseDouble throw NumberFormatException, a subclass of
			// IllegalArgumentException caught below. For example, "8000" becomes 8000.0.
			debugIFFrequency = Double.parseDouble(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY));
			// This setting is stored as a boolean attribute. The next two are strings parsed with
			// Boolean.parseBoolean, so any value other than "true" (case ignored) gives false.
			isShareableDeviceAllowed = launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, false);
			resetMode = ResetMode.fromConfigurationAttributeKey(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, ResetMode.getDefault().getConfigurationAttributeKey()));
			isLowPowerModeAllowed = Boolean.parseBoolean(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED));
			isWatchdogStopWhenHaltedAllowed = Boolean.parseBoolean(launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED));

			// Every attribute is read before the MCU check, so a bad attribute fails the same way
			// as a missing MCU: no context.
			if (mcu == null) {
				return null;
			}

			// Get BCTMs values from the launch configuration, one attribute per CPU
			int nbCpus = mcu.getCpus().size();
			// For an MCU with two CPUs, attributes CPU0 and CPU1 are read; if only CPU1 has
			// values, the map holds just the key "CPU1".
			for (int index = 0; index < nbCpus; index++) {
				String attributeName = new StringBuilder("CPU").append(index).toString(); //$NON-NLS-1$
				List<String> attributeValues = launchConfig.getAttribute(attributeName, new ArrayList<String>());
				if (!attributeValues.isEmpty()) {
					bctmMap.put(new StringBuilder("CPU").append(index).toString(), attributeValues); //$NON-NLS-1$
				}
			}
		} catch (IllegalArgumentException | CoreException e) {
			return null;
		}

		Cpu cpu = null;
		try {
			// The CPU comes from the build configuration linked to the launch, not from launch
			// attributes; a BuildException means no context.
			cpu = BuildSetupUtilities.getCpu(MCUDebugPlugin.getConfigFromDebugLaunch(launchConfig));
		} catch (BuildException e) {
			return null;
		}

		// The keys below are the variable names the template refers to, so renaming a key requires
		// the same change in the template. boardName may be null when no board is configured.
		VelocityContext ctx = new VelocityContext();
		// Add all the variables accessible from OpenOCD template
		ctx.put("boardName", boardName);//$NON-NLS-1$
		ctx.put("mcu", mcu);//$NON-NLS-1$
		ctx.put("cpu", cpu);//$NON-NLS-1$
		ctx.put("dbgInterface", debugIF);//$NON-NLS-1$
		ctx.put("dbgDevice", debugDEV);//$NON-NLS-1$
		ctx.put("dbgInterfaceFrequency", debugIFFrequency);//$NON-NLS-1$
		ctx.put("isShareableDevice", isShareableDeviceAllowed);//$NON-NLS-1$
		ctx.put("resetMode", resetMode);//$NON-NLS-1$
		ctx.put("isLowPowerModeAllowed", isLowPowerModeAllowed);//$NON-NLS-1$
		ctx.put("isWatchdogStopWhenHaltedAllowed", isWatchdogStopWhenHaltedAllowed);//$NON-NLS-1$
		ctx.put("bctmMap", bctmMap);//$NON-NLS-1$

		return ctx;
	}

	/**
	 * Return the launch configuration
	 * 
	 * @return the launch configuration
	 */
	public ILaunchConfiguration getLaunchConfig() {
		return launchConfig;
	}

	/**
	 * Return the IMxUOpenOCDEnvironmentVariableResolver instance
	 * 
	 * @return the IMxUOpenOCDEnvironmentVariableResolver instance
	 */
	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
		// Returns a fresh resolver on each call, so callers share no resolver state.
		return new MCUOpenOCDEnvironmentVariableResolver();
	}

	@Override
	public File getOpenOCDBoardScriptRepository() {
		// The installed "st_board" directory under the reference OpenOCD script repository is the
		// second place searched for a board script.
		return new File(new MCUDebugOpenOCDCommonSetupManager(launchConfig).getReferenceOpenOCDScriptRepository(), "st_board"); //$NON-NLS-1$
	}

}
