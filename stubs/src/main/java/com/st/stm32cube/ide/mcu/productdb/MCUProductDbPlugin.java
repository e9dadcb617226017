/*
 * Stand-in for the host IDE's product database plug-in: the additional target files, the same
 * folder as the IDE core's.
 */
package com.st.stm32cube.ide.mcu.productdb;

import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;

import java.io.File;

public class MCUProductDbPlugin {

	public static boolean hasAdditional() {
		return getAdditionalFile().isDirectory();
	}

	public static File getAdditionalFile() {
		return MCUIdePlugin.getAdditionalFile();
	}
}
