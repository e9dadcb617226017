package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * OpenOcdInterpreter related constants 
 *
 */
public class IOpenOcdInterpreterConstants {
	
	/**
	 * List of OpenOCD commands to encode shareable device support.
	 * All item matched will tell vendor support flag is ON.
	 */
	public static final List<Pattern> shareableDeviceCmdList = new ArrayList<Pattern>() {
	{
		// Each pattern is searched with find() on every resolved line, so a line only needs to
		// start with the command, after optional whitespace, to match. Quotes around the value are
		// optional.
		add(Pattern.compile("^\\s*interface\\s+\"*hla\"*"));
		add(Pattern.compile("^\\s*hla_layout\\s+\"*stlink-tcp\"*"));
		// All three patterns must each match some line, otherwise shareable support is reported
		// off.
		add(Pattern.compile("^\\s*hla_device_desc\\s+\"*stlink-tcp\"*"));
	}};
	
	/**
	 * OpenOCD emulator TCL script
	 */
	public static final URL OpenOcdEmulatorUrl =  IOpenOcdInterpreterConstants.class.getResource("OpenOCDEmulator.tcl");
	
}
