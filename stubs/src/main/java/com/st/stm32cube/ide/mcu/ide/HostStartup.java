/*
 * Stand-in for the host IDE's start-up and for its project and launch wizards. It boots the Eclipse
 * runtime in-process with Atomos (every classpath entry with an OSGi manifest becomes a bundle and
 * its plugin.xml is read), sets the preference default that the host sets, runs the workbench,
 * creates MCU projects with their target, and creates MCU debug launch configurations.
 */
package com.st.stm32cube.ide.mcu.ide;

import com.st.stm32cube.ide.mcu.MCUProjectNature;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.BackingStoreException;

public class HostStartup {

	public static final String LAUNCH_CONFIGURATION_TYPE_ID = "com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Started first, in this order. Classes come from the class path, so no class load starts a
	 * lazy bundle: every bundle is started at start-up.
	 */
	private static final List<String> PLATFORM_BUNDLES = List.of("org.apache.felix.scr", "org.eclipse.equinox.common", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.jobs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.eclipse.core.resources", "org.eclipse.debug.core", "org.eclipse.core.variables"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static Framework framework;
	private static final List<Bundle> workbenchBundles = new ArrayList<>();

	/** Starts the runtime once per process, on the given workspace folder. */
	public static synchronized Framework start(File workspace) throws BundleException {
		if (framework != null) {
			return framework;
		}
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".metadata/.osgi").getAbsolutePath()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
		config.put("atomos.content.start", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		Framework started = Atomos.newAtomos(HostStartup::orbitHeaders).newFramework(config);
		started.start();
		for (String name : PLATFORM_BUNDLES) {
			bundle(started, name).start();
		}
		// Then every other bundle, the host's own (com.st.*) among them, as the IDE has them active;
		// those that need a running workbench wait for it (startWorkbenchBundles).
		for (Bundle bundle : started.getBundleContext().getBundles()) {
			if (bundle.getState() != Bundle.ACTIVE && bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				try {
					bundle.start();
				} catch (BundleException e) {
					if (!needsWorkbench(e)) {
						throw e;
					}
					workbenchBundles.add(bundle);
				}
			}
		}
		// The host's default for CDT's GDB command.
		DefaultScope.INSTANCE.getNode("org.eclipse.cdt.dsf.gdb").put("defaultGdbCommand", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				started.stop();
				started.waitForStop(30000);
			} catch (BundleException | InterruptedException e) {
				e.printStackTrace();
			}
		}));
		framework = started;
		return started;
	}

	/**
	 * Runs the workbench in this thread until it closes, as the IDE's launcher does: with the
	 * application context that the workbench asks the launcher for.
	 */
	public static int runWorkbench(Display display, WorkbenchAdvisor advisor) {
		IApplicationContext application = new IApplicationContext() {
			@Override
			public Map<String, Object> getArguments() {
				return Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]);
			}

			@Override
			public void applicationRunning() {
			}

			@Override
			public String getBrandingApplication() {
				return null;
			}

			@Override
			public String getBrandingName() {
				return null;
			}

			@Override
			public String getBrandingDescription() {
				return null;
			}

			@Override
			public String getBrandingId() {
				return null;
			}

			@Override
			public String getBrandingProperty(String key) {
				return null;
			}

			@Override
			public Bundle getBrandingBundle() {
				return null;
			}

			@Override
			public void setResult(Object result, IApplication application) {
			}
		};
		ServiceRegistration<IApplicationContext> registration = framework.getBundleContext()
				.registerService(IApplicationContext.class, application, null);
		try {
			return PlatformUI.createAndRunWorkbench(display, advisor);
		} finally {
			registration.unregister();
		}
	}

	private static boolean needsWorkbench(Throwable e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (String.valueOf(cause.getMessage()).contains("Workbench has not been created yet")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/** Starts the bundles that need the workbench, once it runs. */
	public static void startWorkbenchBundles() throws BundleException {
		for (Bundle bundle : workbenchBundles) {
			bundle.start();
		}
	}

	/**
	 * The IDE installs some libraries as bundles of its own (Eclipse Orbit's); Maven Central serves
	 * them as plain jars, so the workbench's bundles could not resolve: their headers are given here.
	 */
	private static Optional<Map<String, String>> orbitHeaders(String location, Map<String, String> headers) {
		Map<String, String> bundle = new HashMap<>(headers);
		if (location.contains("/xml-apis-ext-")) { //$NON-NLS-1$
			bundle.put(Constants.BUNDLE_SYMBOLICNAME, "org.w3c.css.sac"); //$NON-NLS-1$
			bundle.put(Constants.BUNDLE_VERSION, "1.3.0"); //$NON-NLS-1$
			bundle.put(Constants.EXPORT_PACKAGE, "org.w3c.css.sac;version=\"1.3.0\",org.w3c.css.sac.helpers;version=\"1.3.0\""); //$NON-NLS-1$
		} else if (location.contains("/batik-css-")) { //$NON-NLS-1$
			bundle.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css"); //$NON-NLS-1$
			bundle.put(Constants.BUNDLE_VERSION, "1.17.0"); //$NON-NLS-1$
		} else if (location.contains("/commons-jxpath-")) { //$NON-NLS-1$
			// Servlets, JSP, JDOM and bean utilities are optional to XPath on models.
			bundle.put(Constants.IMPORT_PACKAGE, headers.get(Constants.IMPORT_PACKAGE).replaceAll("(javax\\.servlet[.a-z]*|org\\.apache\\.commons\\.beanutils|org\\.jdom[.a-z]*)(?=,|$)", "$1;resolution:=optional")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			return Optional.empty();
		}
		bundle.put(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
		return Optional.of(bundle);
	}

	private static Bundle bundle(Framework started, String symbolicName) throws BundleException {
		for (Bundle bundle : started.getBundleContext().getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new BundleException("Bundle not on the classpath: " + symbolicName); //$NON-NLS-1$
	}

	/**
	 * Creates (or reuses) an open MCU project in the given folder (null: in the workspace), with the
	 * multi-CPU nature when its MCU has several CPUs, and writes its target (keys of TargetHelper).
	 */
	public static IProject createMcuProject(String name, File folder, Map<String, String> target)
			throws CoreException, BackingStoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(name);
			if (folder != null) {
				description.setLocationURI(folder.getAbsoluteFile().toURI());
			}
			project.create(description, null);
		}
		project.open(null);
		IEclipsePreferences node = new ProjectScope(project).getNode(TargetHelper.TARGET_NODE);
		node.clear();
		target.forEach(node::put);
		node.flush();
		IProjectDescription description = project.getDescription();
		boolean multiCpu = target.getOrDefault(TargetHelper.CPUS, "").contains(","); //$NON-NLS-1$ //$NON-NLS-2$
		description.setNatureIds(multiCpu ? new String[] { MCUProjectNature.NATURE_ID, MCUProjectNature.MULTI_CPU_NATURE_ID }
				: new String[] { MCUProjectNature.NATURE_ID });
		project.setDescription(description, null);
		return project;
	}

	/** A new MCU debug launch configuration of the project, not yet saved, for its Debug build. */
	public static ILaunchConfigurationWorkingCopy newLaunchConfiguration(IProject project, String name) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy configuration = manager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID)
				.newInstance(null, name);
		configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "Debug/" + project.getName() + ".elf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return configuration;
	}

	/** A target map, for createMcuProject. */
	public static Map<String, String> target(String... keysAndValues) {
		Map<String, String> target = new HashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			target.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return target;
	}
}
