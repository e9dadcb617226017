/*
 * Contract for building the OpenOCD argument lists that debug, run, erase or program a target, and
 * for finding the script repository that those commands search.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IMxUOpenOCDCmdGenerator {

	List<String> getDebugCmd(IPath programPath, String openOCDPort, String[] options);

	List<String> getRunCmd(IPath programPath, String[] options);

	List<String> getEraseCmd();

	List<String> getProgramCmd(String programPath, boolean doReset);

	File getOpenOCDScriptRepository();

}
