/*
 * Stand-in for the host IDE's logger plug-in: messages go to the Eclipse log and to the standard
 * error stream; an error dialog is logged instead of being shown.
 */
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MCULoggerPlugin {

	private static final ILog LOG = ILog.of(MCULoggerPlugin.class);

	private static void log(IStatus status) {
		System.err.println(status);
		LOG.log(status);
	}

	public static void logException(String pluginId, Throwable e) {
		log(new Status(IStatus.ERROR, pluginId, String.valueOf(e.getMessage()), e));
	}

	public static void logErrorMessage(String pluginId, String message) {
		log(new Status(IStatus.ERROR, pluginId, message));
	}

	public static void debugLog(String pluginId, boolean isDebugging, String option, String message) {
		if (isDebugging) {
			log(new Status(IStatus.INFO, pluginId, option + ": " + message)); //$NON-NLS-1$
		}
	}

	public static void errorDialog(String pluginId, String title, String message, Throwable e) {
		log(new Status(IStatus.ERROR, pluginId, title + ": " + message, e)); //$NON-NLS-1$
	}
}
