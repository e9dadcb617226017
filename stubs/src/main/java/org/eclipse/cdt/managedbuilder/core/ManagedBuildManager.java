/*
 * Stand-in for CDT's managed build manager. An MCU project has one build configuration, "Debug",
 * built by the MCU GNU tool chain; the tool chain's prefix and path options are read from the
 * project's target settings (see TargetHelper).
 */
package org.eclipse.cdt.managedbuilder.core;

import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedBuildManager {

	public static final String DEBUG_CONFIGURATION_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.config.exe.debug"; //$NON-NLS-1$

	/** Null for a project that is missing or closed. */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		if (project == null || !project.isOpen()) {
			return null;
		}
		// Every open project gets one fixed Debug configuration, while CDT reads configurations
		// from project settings.
		IConfiguration configuration = new IConfiguration() {
			@Override
			public String getId() {
				return DEBUG_CONFIGURATION_ID;
			}

			@Override
			public IResource getOwner() {
				return project;
			}

			@Override
			public IToolChain getToolChain() {
				return new IToolChain() {
					@Override
					public String getBaseId() {
						return ToolChainHelper.MCU_TOOLCHAIN_EXE_ID + ".debug"; //$NON-NLS-1$
					}

					@Override
					public IOption getOptionBySuperClassId(String optionId) {
						String key = ToolChainHelper.PREFIX_OPTION_ID.equals(optionId) ? TargetHelper.TOOLCHAIN_PREFIX
								: ToolChainHelper.PATH_OPTION_ID.equals(optionId) ? TargetHelper.TOOLCHAIN_PATH : null;
						return (key == null) ? null : () -> TargetHelper.get(project, key);
					}
				};
			}
		};
		return new IManagedBuildInfo() {
			@Override
			public IManagedProject getManagedProject() {
				return id -> DEBUG_CONFIGURATION_ID.equals(id) ? configuration : null;
			}

			@Override
			public IConfiguration getDefaultConfiguration() {
				return configuration;
			}
		};
	}
}
