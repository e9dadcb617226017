/*
 * Turns an OpenOCD child-process failure into a dialog on the UI thread. handleStatus only queues
 * a task and returns. The task loads the trace reference through OpenOcdTraceParser and matches
 * the failing status's exception message against it. When a visible reference matches, it shows
 * that reference's comment over the message lines, at the reference's severity. A failure to load
 * the reference is shown and logged instead, and no match means no dialog at all.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.logger;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.parser.OpenOcdTraceParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Status handler catching openOCD's child process errors, then displaying error dialog, with possible troubleshooting explanation.
 *
 */
public class OpenOcdStatusProcessHandler implements IStatusHandler {

	@Override
	public Object handleStatus(IStatus status, Object source) throws CoreException {
		// The dialog work runs later on the display thread, so widgets are only touched there and
		// the caller is not blocked.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				OpenOcdTraceParser openOcdTraceParser = null;
				try {
					openOcdTraceParser = new OpenOcdTraceParser();
				} catch (ParserConfigurationException e) {
					// Each of the three load failures shows the same dialog and logs the
					// exception. The parser stays null, which skips the analysis below.
					ErrorDialog.openError(shell, "Loading OpenOCD trace reference error", "OpenOCD trace reference not found", new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", "Loading OpenOCD trace reference error"));
					//LOGGER ERROR
					MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
				} catch (SAXException e) {
					ErrorDialog.openError(shell, "Loading OpenOCD trace reference error", "OpenOCD trace reference not found", new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", "Loading OpenOCD trace reference error"));
					//LOGGER ERROR
					MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e); 
				} catch (IOException e) {
					ErrorDialog.openError(shell, "Loading OpenOCD trace reference error", "OpenOCD trace reference not found", new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", "Loading OpenOCD trace reference error"));
					//LOGGER ERROR
					MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e); 
				}
				
				if (openOcdTraceParser != null) {
					// The trace text is the message of the status's exception, so the status must
					// carry an exception.
					OpenOcdTraceParser.OpenOcdTraceAnalyserStatus openOcdTraceAnalyserStatus = openOcdTraceParser.analyzeTrace(status.getException().getMessage());

					// Null means no end-user-visible reference matched, so the error goes unshown.
					if (openOcdTraceAnalyserStatus != null) {
						MultiStatus multiStatus = new MultiStatus(status.getPlugin(), status.getCode(),
								openOcdTraceAnalyserStatus.getExplicitMessage(), null);

					    // There is one child status per message line, split on the platform line
					    // separator. For example, "a\nb" on a system using "\n" gives two
					    // children.
					    for (String line : status.getException().getMessage().split(System.getProperty("line.separator"))) {
					    	multiStatus.add(new Status(openOcdTraceAnalyserStatus.getSeverity(), status.getPlugin(), status.getCode(),
									line, null));
					    }
					    
					    ErrorDialog.openError(shell, "OpenOCD Problem Occured", "OpenOCD child process termination",
								multiStatus);
					}
				}
			}
			
		});
		
		
		// Returns at once with no result; any dialog appears only after the queued task runs.
		return null;
	}
	
}
