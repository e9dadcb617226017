/*
 * Stand-in for the host IDE's product database: one CPU of an MCU.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public class Cpu {

	private final String id;
	private final String shortName;

	public Cpu(String id, String shortName) {
		this.id = id;
		this.shortName = shortName;
	}

	public String getId() {
		return id;
	}

	public String getShortName() {
		return shortName;
	}
}
