/*
 * Stand-in for CDT's project description.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public interface ICProjectDescription {

	/** Null when the project has no configuration of that id. */
	ICConfigurationDescription getConfigurationById(String id);

	ICConfigurationDescription getActiveConfiguration();

	IProject getProject();
}
