/*
 * Stand-in for CDT's core model: the description of an open project, with its one build
 * configuration (see ManagedBuildManager).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/** Null for a project that is missing or closed. */
	public ICProjectDescription getProjectDescription(IProject project) {
		if (!project.isOpen()) {
			return null;
		}
		return new ICProjectDescription() {
			private final ICProjectDescription self = this;
			private final ICConfigurationDescription active = new ICConfigurationDescription() {
				@Override
				public String getId() {
					return ManagedBuildManager.DEBUG_CONFIGURATION_ID;
				}

				@Override
				public ICProjectDescription getProjectDescription() {
					return self;
				}
			};

			@Override
			public ICConfigurationDescription getConfigurationById(String id) {
				return active.getId().equals(id) ? active : null;
			}

			@Override
			public ICConfigurationDescription getActiveConfiguration() {
				return active;
			}

			@Override
			public IProject getProject() {
				return project;
			}
		};
	}
}
