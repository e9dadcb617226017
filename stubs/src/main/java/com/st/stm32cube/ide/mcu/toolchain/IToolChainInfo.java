/*
 * Stand-in for the host IDE's tool chain description: the ids of the MCU tool chain and of its
 * prefix and path options.
 */
package com.st.stm32cube.ide.mcu.toolchain;

public interface IToolChainInfo {

	String getMcuToolchainExeId();

	String getMcuToolchainBaseId();

	String getBuildOptionPrefixId();

	String getBuildOptionPathId();
}
