/*
 * Stand-in for the host IDE's product database: the debug probes a board can carry.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public enum DebugDeviceEnum {
	ST_LINK("ST-LINK"); //$NON-NLS-1$

	private final String label;

	private DebugDeviceEnum(String label) {
		this.label = label;
	}

	public static DebugDeviceEnum getDefault() {
		return ST_LINK;
	}

	/** Case-insensitive; an unknown name throws IllegalArgumentException. */
	public static DebugDeviceEnum fromString(String text) {
		for (DebugDeviceEnum device : values()) {
			if (device.label.equalsIgnoreCase(text)) {
				return device;
			}
		}
		throw new IllegalArgumentException("Unknown debug device: " + text); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return label;
	}
}
