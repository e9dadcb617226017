package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.debug.core.ILaunchConfiguration;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
 * OpenOCD script interpreter based on TCL interpreter.
 *
 */
public class MCUOpenOCDScriptInterpreter implements IMxUOpenOCDScriptInterpreter {

	private File openOCDScriptFile;
	private ILaunchConfiguration launchConfig;
	private List<String> resolvedOpenOcdScriptLineList;

	@SuppressWarnings("unused")
	private MCUOpenOCDScriptInterpreter() {}

	public MCUOpenOCDScriptInterpreter(ILaunchConfiguration launchConfig, File openOCDScriptFile) {
		this.launchConfig = launchConfig;
		this.openOCDScriptFile = openOCDScriptFile;
	}

	@Override
	public void run() throws TclException, IOException, CoreException {

		// A run that fails leaves no result, not the one of an earlier run
		resolvedOpenOcdScriptLineList = null;

		// Get a temp file
		File resolvedFile;
		// The temp file goes in the launch's project folder. If that folder cannot be written, the
		// exception is logged and rethrown.
		try {
			resolvedFile = File.createTempFile(".sw4stm32." , ".resolved.cfg",
					MCUDebugPlugin.getProject(launchConfig).getLocation().toFile());
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			throw e;
		}

		// Resolved file does exist ?
		if (resolvedFile == null || resolvedFile.exists() == false) {
			throw new IOException(String.format("Not able to create temporary '%s' file", resolvedFile.getAbsolutePath()));
		};

		// This is a fallback so the file is still removed if a later step fails before the
		// explicit deletes run.
		resolvedFile.deleteOnExit();

		Interp interp = null;
		try {
			// Get OpenOCD script repository
			File openOcdRefRepository = getOpenOCDScriptRepository();

			// Create the TCL interpreter
			interp = new Interp();

			// Parse Open OCD config file
			interp.eval("set filename " + convertIntoTCLPath(resolvedFile.getAbsolutePath()));
			// The emulator script is expected to write to $fileId. It must be opened before either
			// script is sourced.
			interp.eval("set fileId [open $filename \"w\"]");
			interp.eval("set OPENOCD_SCRIPTS_LOCATION " + convertIntoTCLPath(openOcdRefRepository.getAbsolutePath()));
			// The emulator is sourced before the user script, so its definitions are in place when
			// the user script's commands run.
			interp.eval("source " + convertIntoTCLPath(new File(MCUDebugPlugin.fixFileURL(
					FileLocator.resolve(IOpenOcdInterpreterConstants.OpenOcdEmulatorUrl))).getAbsolutePath()));
			interp.eval("source " + convertIntoTCLPath(openOCDScriptFile.getAbsolutePath()));
			interp.eval("close $fileId");
			
			// On success the interpreter is disposed before the file is read back, so the output
			// is already closed and flushed.
			interp.dispose();
			
		} catch (TclException | CoreException e) {
			if (interp != null) {
				interp.dispose();
			}
			// On a failure the partial output is deleted, so no half-written file stays in the
			// project.
			try {
				FileUtils.delete(resolvedFile.toPath());
			} catch (IOException exception) {
				MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), exception);
			}
			throw e;
		} 

		// Load the resolved OpenOCD config file
		doReadResolvedOpenOcdScript(resolvedFile);

		// Delete the generated OpenOCD config file
		try {
			FileUtils.delete(resolvedFile.toPath());
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
		}

	}

	@Override
    public boolean isShareableDeviceEnabled() throws IllegalStateException {

		// This list is only set by a completed run(), so a call before that, or after run()
		// failed, lands here.
		if (resolvedOpenOcdScriptLineList == null) {
			throw new IllegalStateException(String.format("Sounds OpenOCD script interpretation is not available !"));
		}

		for (Pattern cmdPattern : IOpenOcdInterpreterConstants.shareableDeviceCmdList) {
			boolean isCmdPatternFound = false;
			for (String line : resolvedOpenOcdScriptLineList) {
				Matcher matcher = cmdPattern.matcher(line);
				if (matcher.find()) {
					isCmdPatternFound = true;
					break;
				}
			}
			if (isCmdPatternFound == false) {
				return false;
			}
		}

		return true;
	}


	/*
	 * Read and parse the resolved OpenOCDScript 
	 */
	private void doReadResolvedOpenOcdScript(File resolvedFile) throws IOException {

		// A new list replaces the old one, so a second run() does not keep lines from the first.
		resolvedOpenOcdScriptLineList = new ArrayList<String>();

		String line;
		BufferedReader br = new BufferedReader(new FileReader(resolvedFile));
		while ((line = br.readLine()) != null) {
			resolvedOpenOcdScriptLineList.add(line);
		}
		br.close();
	}


	private static String convertIntoTCLPath(String path) {
		// Backslashes become forward slashes because Tcl reads a backslash inside double quotes as
		// an escape. For example, C:\a\b gives "C:/a/b". $, [, ] and " are escaped so Tcl takes
		// them as they are.
		return "\"" + path.replace('\\', '/').replaceAll("[$\\[\\]\"]", "\\\\$0") + "\"";
	}
	
	@Override
	public File getOpenOCDScriptRepository() throws CoreException {
		return new MCUDebugOpenOCDCommonSetupManager(launchConfig).getReferenceOpenOCDScriptRepository();		
	}
}
