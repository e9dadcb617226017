/*
 * Stand-in for CDT's core plug-in: its build variable manager resolves ${ProjDirPath} and
 * ${ProjName} of the configuration's project, and hands every other ${...} to Eclipse's string
 * variable manager, as CDT does.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public class CCorePlugin {

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public ICdtVariableManager getCdtVariableManager() {
		// Ignores nonexistentMacrosValue; CDT substitutes it for unknown macros when not null.
		return (value, nonexistentMacrosValue, listDelimiter, cfg) -> {
			String result = value;
			if (cfg != null) {
				IProject project = cfg.getProjectDescription().getProject();
				result = result.replace("${ProjDirPath}", project.getLocation().toOSString()) //$NON-NLS-1$
						.replace("${ProjName}", project.getName()); //$NON-NLS-1$
			}
			try {
				return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(result);
			} catch (CoreException e) {
				throw new CdtVariableException(e.getMessage(), e);
			}
		};
	}
}
