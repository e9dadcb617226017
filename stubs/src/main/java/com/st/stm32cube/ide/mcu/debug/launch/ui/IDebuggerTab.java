/*
 * Stand-in for the host IDE's Debugger tab, as a debug hardware section sees it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.swt.widgets.Shell;

public interface IDebuggerTab {

	/** Asks the tab to validate and redraw soon. */
	void scheduleUpdateJob();

	Shell getShell();
}
