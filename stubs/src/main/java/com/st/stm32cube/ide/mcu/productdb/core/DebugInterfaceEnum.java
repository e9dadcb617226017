/*
 * Stand-in for the host IDE's product database: the debug interfaces with the frequencies (kHz)
 * that a debug probe offers on them.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public enum DebugInterfaceEnum {
	SWD("SWD", 8000.0, 24000.0, 8000.0, 4000.0, 1800.0, 950.0, 480.0, 240.0, 125.0, 5.0), //$NON-NLS-1$
	JTAG("JTAG", 9000.0, 21333.0, 9000.0, 4500.0, 2250.0, 1125.0, 562.0, 281.0, 140.0); //$NON-NLS-1$

	private final String label;
	private final Double defaultFrequency;
	private final Set<Double> frequencies;

	private DebugInterfaceEnum(String label, Double defaultFrequency, Double... frequencies) {
		this.label = label;
		this.defaultFrequency = defaultFrequency;
		this.frequencies = new LinkedHashSet<>(Arrays.asList(frequencies));
	}

	public static DebugInterfaceEnum getDefault() {
		return SWD;
	}

	/** Case-insensitive; an unknown name throws IllegalArgumentException. */
	public static DebugInterfaceEnum fromString(String text) {
		for (DebugInterfaceEnum dbgIf : values()) {
			if (dbgIf.label.equalsIgnoreCase(text)) {
				return dbgIf;
			}
		}
		throw new IllegalArgumentException("Unknown debug interface: " + text); //$NON-NLS-1$
	}

	public Double getDefaultSupportedFrequency() {
		return defaultFrequency;
	}

	public Set<Double> getSupportedFrequencySet() {
		return frequencies;
	}

	/** 4000.0 reads "4 MHz", 950.0 reads "950 kHz". */
	public static String getReadableFrequency(Double frequency) {
		if (frequency >= 1000) {
			return String.format("%s MHz", format(frequency / 1000)); //$NON-NLS-1$
		}
		return String.format("%s kHz", format(frequency)); //$NON-NLS-1$
	}

	private static String format(double value) {
		return (value == Math.rint(value)) ? Long.toString((long) value) : String.format("%.3f", value).replaceAll("0+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String toString() {
		return label;
	}
}
