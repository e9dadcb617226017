/*
 * Stand-in for the host IDE's logger plug-in: messages go to the Eclipse log (and from there to the
 * console); an error dialog is logged instead of being shown.
 */
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MCULoggerPlugin {

	private static final ILog LOG = ILog.of(MCULoggerPlugin.class);

	public static void logException(String pluginId, Throwable e) {
		LOG.log(new Status(IStatus.ERROR, pluginId, String.valueOf(e.getMessage()), e));
	}

	public static void logErrorMessage(String pluginId, String message) {
		LOG.log(new Status(IStatus.ERROR, pluginId, message));
	}

	public static void debugLog(String pluginId, boolean isDebugging, String option, String message) {
		if (isDebugging) {
			LOG.log(new Status(IStatus.INFO, pluginId, option + ": " + message)); //$NON-NLS-1$
		}
	}

	public static void errorDialog(String pluginId, String title, String message, Throwable e) {
		LOG.log(new Status(IStatus.ERROR, pluginId, title + ": " + message, e)); //$NON-NLS-1$
	}
}
