/*
 * Stand-in for CDT's GDB JTAG UI messages: the two texts the OpenOCD command browser uses.
 */
package org.eclipse.cdt.debug.gdbjtag.ui;

public class Messages {

	public static String getString(String key) {
		switch (key) {
		case "GDBJtagDebuggerTab.gdbCommandBrowse": //$NON-NLS-1$
			return "Browse..."; //$NON-NLS-1$
		case "GDBJtagDebuggerTab.gdbCommandBrowse_Title": //$NON-NLS-1$
			return "Select executable"; //$NON-NLS-1$
		default:
			return '!' + key + '!';
		}
	}
}
