/*
 * Stand-in for the host IDE's debug plug-in: the project, target and build configuration of a
 * launch configuration, the resource location and the ST-LINK dialog settings.
 */
package com.st.stm32cube.ide.mcu.debug;

import com.st.stm32cube.ide.mcu.MCUProjectNature;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

public class MCUDebugPlugin {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug"; //$NON-NLS-1$
	/** The bundle whose "resources" folder is the resource location. */
	private static final String RESOURCE_BUNDLE_ID = "com.st.stm32cube.ide.mcu.debug.openocd"; //$NON-NLS-1$

	private static final IDialogSettings STLINK_DIALOG_SETTINGS = new DialogSettings("ST-LINK"); //$NON-NLS-1$

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/** The project named by CDT's project attribute; null when none is named. */
	public static IProject getProject(ILaunchConfiguration configuration) {
		try {
			String name = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		} catch (CoreException e) {
			return null;
		}
	}

	public static boolean isMCUProject(ILaunchConfiguration configuration) {
		IProject project = getProject(configuration);
		try {
			return project != null && project.isOpen() && project.hasNature(MCUProjectNature.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/** A project without an MCU has no debug device to set up. */
	public static boolean isDebugDeviceLessProject(ILaunchConfiguration configuration) {
		return getMcuFromConfig(configuration).isEmpty();
	}

	public static Optional<Mcu> getMcuFromConfig(ILaunchConfiguration configuration) {
		IProject project = getProject(configuration);
		return Optional.ofNullable((project == null || !project.isOpen()) ? null : TargetHelper.getMcu(project));
	}

	public static Optional<Board> getBoardFromConfig(ILaunchConfiguration configuration) {
		try {
			IConfiguration buildConfiguration = getConfigFromDebugLaunch(configuration);
			return Optional.ofNullable(buildConfiguration == null ? null : TargetHelper.getBoard(buildConfiguration));
		} catch (BuildException e) {
			return Optional.empty();
		}
	}

	/** The build configuration named by the launch, else the project's default one. */
	public static IConfiguration getConfigFromDebugLaunch(ILaunchConfiguration configuration) {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(getProject(configuration));
		if (buildInfo == null) {
			return null;
		}
		try {
			String id = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return id.isEmpty() ? buildInfo.getDefaultConfiguration() : buildInfo.getManagedProject().getConfiguration(id);
		} catch (CoreException e) {
			return null;
		}
	}

	/** The folder of the IDE's resources (OpenOCD scripts, template, reference traces). */
	public static File getResourceLocation() throws URISyntaxException, IOException {
		URL url = FileLocator.toFileURL(Platform.getBundle(RESOURCE_BUNDLE_ID).getResource("resources")); //$NON-NLS-1$
		return new File(fixFileURL(url));
	}

	public static IDialogSettings getSTLinkDialogSettings() {
		return STLINK_DIALOG_SETTINGS;
	}

	/** A file URL as FileLocator gives it (its path not encoded) as a URI. */
	public static URI fixFileURL(URL url) {
		return new File(url.getPath()).toURI();
	}
}
