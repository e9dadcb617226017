/*
 * Stand-in for the host IDE's MCU project natures (single and multi-CPU): a nature that does
 * nothing but mark the project.
 */
package com.st.stm32cube.ide.mcu;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class MCUProjectNature implements IProjectNature {

	public static final String NATURE_ID = "com.st.stm32cube.ide.mcu.MCUProjectNature"; //$NON-NLS-1$
	public static final String MULTI_CPU_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUMultiCpuProjectNature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
