/*
 * Stand-in for the host IDE's command line utilities.
 */
package com.st.stm32cube.ide.mcu.debug.utils;

public class CommandLineUtils {

	/**
	 * A path as one word of a command that is itself an argument (OpenOCD's "-c program <path>"):
	 * braced for Tcl, which keeps spaces and backslashes and survives the removal of double quotes.
	 */
	public static String argPathUnderArg(String path) {
		return "{" + path + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
