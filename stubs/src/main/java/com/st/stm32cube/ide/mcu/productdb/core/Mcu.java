/*
 * Stand-in for the host IDE's product database: an MCU, its CPUs and its debug interfaces.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.List;

public class Mcu {

	private final String name;
	private final List<Cpu> cpus;
	private final List<DebugInterfaceEnum> debugInterfaces;

	public Mcu(String name, List<Cpu> cpus, List<DebugInterfaceEnum> debugInterfaces) {
		this.name = name;
		this.cpus = cpus;
		this.debugInterfaces = debugInterfaces;
	}

	public String getName() {
		return name;
	}

	public List<Cpu> getCpus() {
		return cpus;
	}

	public List<DebugInterfaceEnum> getDebugInterfaces() {
		return debugInterfaces;
	}
}
