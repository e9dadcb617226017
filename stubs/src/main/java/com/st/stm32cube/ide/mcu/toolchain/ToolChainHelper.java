/*
 * Stand-in for the host IDE's tool chain helper: every configuration is built by the MCU GNU tool
 * chain.
 */
package com.st.stm32cube.ide.mcu.toolchain;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Hands back, for any configuration and ignoring it, one object whose four getters return the
 * fixed tool chain and option ids above.
 */
public class ToolChainHelper {

	public static final String MCU_TOOLCHAIN_EXE_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.exe"; //$NON-NLS-1$
	public static final String MCU_TOOLCHAIN_BASE_ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.base"; //$NON-NLS-1$
	public static final String PREFIX_OPTION_ID = "com.st.stm32cube.ide.mcu.option.internal.toolchain.prefix"; //$NON-NLS-1$
	public static final String PATH_OPTION_ID = "com.st.stm32cube.ide.mcu.option.internal.toolchain.path"; //$NON-NLS-1$

	public static IToolChainInfo getToolChainInfo(IConfiguration configuration) {
		return new IToolChainInfo() {
			@Override
			public String getMcuToolchainExeId() {
				return MCU_TOOLCHAIN_EXE_ID;
			}

			@Override
			public String getMcuToolchainBaseId() {
				return MCU_TOOLCHAIN_BASE_ID;
			}

			@Override
			public String getBuildOptionPrefixId() {
				return PREFIX_OPTION_ID;
			}

			@Override
			public String getBuildOptionPathId() {
				return PATH_OPTION_ID;
			}
		};
	}
}
