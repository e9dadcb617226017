/*
 * Checks that MCUOpenOCDEnvironmentVariableResolver converts script paths both ways. A project
 * file maps to and from "${ProjDirPath}", a file in the common reference repository maps to and
 * from "${stm32_openocd_script_root_path}", and an empty path resolves to null.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.stm32cube.ide.mcu.debug.openocd.TestHost;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.jupiter.api.Test;

/** Script paths abstracted into variables and resolved back. */
public class MCUOpenOCDEnvironmentVariableResolverTest {

	@Test
	public void projectAndRepositoryPathsRoundTrip() throws Exception {
		IProject project = TestHost.project("j11", false);
		ILaunchConfiguration configuration = TestHost.saved(project, "j11 debug");
		MCUOpenOCDEnvironmentVariableResolver resolver = new MCUOpenOCDEnvironmentVariableResolver();

		File local = new File(project.getLocation().toFile(), "x.cfg");
		assertEquals(local, resolver.resolveScriptPath(configuration, "${ProjDirPath}/x.cfg"));
		assertEquals("${ProjDirPath}/x.cfg", resolver.getOpenOCDScriptFilePath(configuration, local));

		// The dynamic variable must be registered, or the abstracted form below could not be
		// resolved back.
		assertNotNull(VariablesPlugin.getDefault().getStringVariableManager().getDynamicVariable("stm32_openocd_script_root_path"));
		File reference = new File(resolver.getCommonReferenceOpenOCDScriptRepository(), "board/y.cfg");
		// A file under the common repository is written with the repository variable rather than
		// as an absolute path.
		String abstracted = resolver.getOpenOCDScriptFilePath(configuration, reference);
		assertEquals("${stm32_openocd_script_root_path}/board/y.cfg", abstracted);
		assertEquals(reference, resolver.resolveScriptPath(configuration, abstracted));

		assertNull(resolver.resolveScriptPath(configuration, ""));
	}
}
