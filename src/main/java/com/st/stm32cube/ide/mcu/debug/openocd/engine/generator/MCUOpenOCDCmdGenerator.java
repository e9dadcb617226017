/*
 * Builds OpenOCD argument lists. Every public command starts with the part from getCommonCmd,
 * which names the script with -f and the search directories with -s. Next come any caller options,
 * then the -c commands for that action. The configuration and the script file are fixed at
 * construction. If either is null, or the script does not exist, the common part is empty and only
 * the action commands remain.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDSetupManagerFactory;
import com.st.stm32cube.ide.mcu.debug.utils.CommandLineUtils;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

public class MCUOpenOCDCmdGenerator implements IMxUOpenOCDCmdGenerator {

	private ILaunchConfiguration launchConfig;
	private File scriptFile;

	/**
	 * Hidden so that every instance is built with a configuration and a script file.
	 */
	@SuppressWarnings("unused")
	private MCUOpenOCDCmdGenerator() {
		// Disable default constructor
	}

	public MCUOpenOCDCmdGenerator(ILaunchConfiguration launchConfig, File scriptFile) {
		this.launchConfig = launchConfig;
		this.scriptFile = scriptFile;
	}

	@Override
	public List<String> getEraseCmd() {
		List<String> args = new ArrayList<String>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		args.addAll(doGetEraseCmd());

		return args;
	}

	@Override
	public List<String> getProgramCmd(String programPath, boolean doReset) {
		List<String> args = new ArrayList<String>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		args.addAll(doGetProgramCmd(programPath, doReset));

		return args;
	}

	@Override
	public List<String> getDebugCmd(IPath programPath, String openOCDPort, String[] options) {
		List<String> args = new ArrayList<String>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		// A null or empty options array adds nothing. Options are placed after the script
		// arguments and before the port commands.
		if (null != options && options.length > 0) {
			args.addAll(Arrays.asList(options));
		}

		args.addAll(doGetDebugCmd(openOCDPort));

		return args;
	}

	@Override
	public List<String> getRunCmd(IPath programPath, String[] options) {
		List<String> args = new ArrayList<String>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		if (null != options && options.length > 0) {
			args.addAll(Arrays.asList(options));
		}
		args.addAll(doGetRunCmd(programPath));

		return args;
	}
	
	/**
	 * Applies the GDB port's offset from 3333 to 6666. For example, GDB port 3340 gives TCL port
	 * 6673, so several OpenOCD instances can run without port clashes.
	 */
	private int getTclPort(int gdbPort) {
		return 6666 + (gdbPort-IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
	}
	
	private int getTelnetPort(int gdbPort) {
		return 4444 + (gdbPort-IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
	}

	private List<String> doGetDebugCmd(String openOCDPort) {
		List<String> args = new ArrayList<String>();

		args.add("-c");
		args.add(new StringBuilder("gdb_port ").append(openOCDPort).toString()); //$NON-NLS-1$

		args.add("-c");
		// openOCDPort must be a decimal integer, otherwise Integer.parseInt throws
		// NumberFormatException.
		args.add(new StringBuilder("tcl_port ").append(getTclPort(Integer.parseInt(openOCDPort))).toString()); //$NON-NLS-1$
		
		args.add("-c");
		args.add(new StringBuilder("telnet_port ").append(getTelnetPort(Integer.parseInt(openOCDPort))).toString()); //$NON-NLS-1$

		return args;
	}

	private List<String> doGetRunCmd(IPath programPath) {
		// A run is a program with verify, then reset, then exit. It uses the portable path form,
		// which has forward slashes.
		return doGetProgramCmd(programPath.toPortableString(), true);
	}

	private List<String> doGetProgramCmd(String programPath, boolean doReset) {
		List<String> args = new ArrayList<String>();

		args.add("-c"); //$NON-NLS-1$
		// Builds one argument such as "program <path> verify reset exit". With doReset false it
		// becomes "program <path> verify exit".
		args.add(new StringBuilder("program ") //$NON-NLS-1$
				.append(CommandLineUtils.argPathUnderArg(programPath)).append(" verify ") //$NON-NLS-1$
				.append(doReset ? "reset ": "") //$NON-NLS-1$ //$NON-NLS-2$
				.append("exit").toString()); //$NON-NLS-1$

		return args;
	}

	private List<String> doGetEraseCmd() {
		List<String> args = new ArrayList<String>();

		// Unlike the other builders, each element here holds both "-c" and the command in one
		// argument.
		args.add("-c init"); //$NON-NLS-1$

		args.add("-c reset halt"); //$NON-NLS-1$

		// Erases flash bank 0 from sector 0 through its last sector, after init and a halting
		// reset.
		args.add("-c flash erase_sector 0 0 last"); //$NON-NLS-1$

		args.add("-c exit"); //$NON-NLS-1$

		return args;
	}

	private List<String> getCommonCmd(ILaunchConfiguration launchConfig, File scriptFile) {
		List<String> args = new ArrayList<String>();

		if (null != launchConfig && null != scriptFile && scriptFile.exists()) {
			String scriptName = scriptFile.getName();

			// The reference repository is looked up through a newly created setup manager on each
			// call.
			String openocdScriptsLocation = getOpenOCDScriptRepository().getAbsolutePath();

			// The script's own folder is added as the first search path, so the bare file name
			// given with -f resolves there.
			String stBoardScriptsLocation = scriptFile.getParentFile().getAbsolutePath();
			
			// Creates a new script generator on each call. A null back-door repository is simply
			// not added.
			File backDoorRepository = getOpenOCDScriptGenerator(launchConfig).getBackDoorOpenOcdScriptRepository();
			
			args.add("-f");  //$NON-NLS-1$
			args.add(scriptName);

			args.add("-s");  //$NON-NLS-1$
			args.add(stBoardScriptsLocation);
                        if (backDoorRepository != null) {
        			args.add("-s");  //$NON-NLS-1$
        			args.add(backDoorRepository.getAbsolutePath());
			}
			// When an additional pack is present, its openocd subfolder is searched before the
			// reference repository, which is always last.
			if(MCUProductDbPlugin.hasAdditional()) {
				File additionalCfgPack = MCUProductDbPlugin.getAdditionalFile();
				args.add("-s");  //$NON-NLS-1$
				args.add(new File(additionalCfgPack, "openocd").getAbsolutePath()); //$NON-NLS-1$
			}
			args.add("-s");  //$NON-NLS-1$
			args.add(openocdScriptsLocation);
			
		}

		return args;
	}

	@Override
	public File getOpenOCDScriptRepository() {
		return MCUDebugOpenOCDSetupManagerFactory.createOpenOCDSetupManager(launchConfig).getReferenceOpenOCDScriptRepository();
	}
	
	public IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration config) {
		return new MCUOpenOCDScriptGenerator(config);
	}

}
