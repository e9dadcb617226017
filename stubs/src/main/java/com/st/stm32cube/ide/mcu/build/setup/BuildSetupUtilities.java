/*
 * Stand-in for the host IDE's build set-up: the CPU that a build configuration targets, the first
 * CPU of the project's MCU.
 */
package com.st.stm32cube.ide.mcu.build.setup;

import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class BuildSetupUtilities {

	public static Cpu getCpu(IConfiguration configuration) throws BuildException {
		if (configuration == null) {
			throw new BuildException("No build configuration"); //$NON-NLS-1$
		}
		Mcu mcu = TargetHelper.getMcu(configuration.getOwner().getProject());
		if (mcu == null || mcu.getCpus().isEmpty()) {
			throw new BuildException("No CPU for " + configuration.getId()); //$NON-NLS-1$
		}
		return mcu.getCpus().get(0);
	}
}
