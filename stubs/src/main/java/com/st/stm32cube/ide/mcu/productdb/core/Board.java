/*
 * Stand-in for the host IDE's product database: a board, its debug interface and its debug probe.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public class Board {

	private final String name;
	private final DebugInterfaceEnum debugInterface;
	private final DebugDeviceEnum debugDevice;

	public Board(String name, DebugInterfaceEnum debugInterface, DebugDeviceEnum debugDevice) {
		this.name = name;
		this.debugInterface = debugInterface;
		this.debugDevice = debugDevice;
	}

	public String getName() {
		return name;
	}

	public DebugInterfaceEnum getDebugInterface() {
		return debugInterface;
	}

	/** Null when the board carries no debug probe. */
	public DebugDeviceEnum getDebugDevice() {
		return debugDevice;
	}
}
