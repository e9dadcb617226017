/*
 * Defines the attribute keys stored in an OpenOCD launch configuration, their default values, the
 * reset-mode choices, and the error codes and messages used when a launch fails. Several defaults
 * are computed once, when the interface is first initialized, from the product database enums, the
 * scripting-mode enum and the Eclipse preferences service, so later changes to those sources do
 * not change them. ResetMode converts between the string stored in a configuration attribute and
 * the label shown in the UI.
 */
package com.st.stm32cube.ide.mcu.debug.openocd;

import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;

import java.io.File;

import org.eclipse.core.runtime.Platform;

public interface IOPENOCDLaunchConfigurationConstants {
	
	/////////////////
	// Ask Options //
	/////////////////
	String ATTR_OPENOCD_NAME = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME"; //$NON-NLS-1$
	String ATTR_OPENOCD_OTHER_OPTIONS = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_OTHER_OPTIONS"; //$NON-NLS-1$
	String ATTR_OPENOCD_SCRIPTING_MODE = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE"; //$NON-NLS-1$
	String ATTR_OPENOCD_GENERATOR_OPTION = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_GENERATOR_OPTION"; //$NON-NLS-1$
	String ATTR_OPENOCD_SCRIPT = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT"; //$NON-NLS-1$

	String ATTR_DEBUG_INTERFACE = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE"; //$NON-NLS-1$
	String ATTR_DEBUG_DEVICE = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE"; //$NON-NLS-1$
	String ATTR_DEBUG_INTERFACE_FREQUENCY = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE_FREQUENCY"; //$NON-NLS-1$
	String ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE_SHAREABLE_ALLOWED"; //$NON-NLS-1$

	String ATTR_DEBUG_RESET_MODE = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_RESET_MODE"; //$NON-NLS-1$
	String ATTR_DEBUG_LOW_POWER_MODE_ALLOWED = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_LOW_POWER_MODE_ALLOWED"; //$NON-NLS-1$
	String ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = "com.st.stm32cube.ide.mcu.debug.openocd.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED"; //$NON-NLS-1$

	//////////////////////////////////
	// Ask Options Default Settings //
	//////////////////////////////////
	String DEFAULT_OPENOCD_PATHVAR = "${stm32cubeide_openocd_path}"; //$NON-NLS-1$
	/**
	 * Base GDB port. MCUOpenOCDCmdGenerator shifts the TCL and telnet ports by the same offset
	 * from this value, so 3333 gives 6666 and 4444, and 3334 gives 6667 and 4445.
	 */
	int DEFAULT_OPENOCD_PORT = 3333;
	String DEFAULT_OPENOCD_SCRIPT = ""; //$NON-NLS-1$
	String DEFAULT_OPENOCD_OTHER_OPTIONS = ""; //$NON-NLS-1$

	String DEFAULT_OPENOCD_DEVICE = DebugDeviceEnum.getDefault().toString();
	String DEFAULT_OPENOCD_INTERFACE = DebugInterfaceEnum.getDefault().toString();
	/**
	 * Taken from the default interface's own default frequency, so it stays consistent with
	 * DEFAULT_OPENOCD_INTERFACE.
	 */
	String DEFAULT_OPENOCD_INTERFACE_FREQUENCY = DebugInterfaceEnum.getDefault().getDefaultSupportedFrequency().toString();

	/**
	 * Stored as the mode's attribute-key string, not as the enum constant, because configuration
	 * attributes hold strings.
	 */
	String DEFAULT_OPENOCD_SCRIPTING_MODE = MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey();
	boolean DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED = false;

	/**
	 * These two defaults are the string "true", while the shareable-device default just above is a
	 * primitive boolean, so they must be read with matching attribute types.
	 */
	String DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED = Boolean.toString(true);
	String DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = Boolean.toString(true);

	/**
	 * Each constant holds the key saved in the configuration, the UI label and a default flag.
	 * CONNECT_UNDER_RESET is the only constant flagged as the default.
	 */
	public enum ResetMode {
		CONNECT_UNDER_RESET("connect_under_reset", UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_ConnectUnderReset_Text, true),
		HARD("hard", UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Hard_Text, false),
		SOFT("soft", UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Soft_Text, false);
		
		private final boolean isDefault;
		private final String attributeKey;
		private final String decorationLabel;
		
		/**
		 * Passes false for the default flag, so a constant declared through this constructor is
		 * never returned by getDefault.
		 */
		private ResetMode(String attributeKey, String decorationLabel) {
			this(attributeKey, decorationLabel, false);
		}
		
		private ResetMode(String attributeKey, String decorationLabel, boolean isDefault) {
			this.attributeKey = attributeKey;
			this.isDefault = isDefault;
			this.decorationLabel = decorationLabel;
		}
		
		/**
		 * Returns the first flagged constant in declaration order, which is CONNECT_UNDER_RESET
		 * for the constants shown. Returns null if no constant is flagged.
		 */
		public static ResetMode getDefault() {
			for (ResetMode mode : ResetMode.values()) {
				if (mode.isDefault()) {
					return mode;
				}
			}
			return null;
		}
		
		public boolean isDefault() {
			return isDefault;
		}
		
		/**
		 * The match ignores case, so "HARD" or "Hard" both give HARD. A null or unrecognized key
		 * gives null, and callers must handle that.
		 */
		public static ResetMode fromConfigurationAttributeKey(String attributeKey) {
			if (attributeKey != null) {
				for (ResetMode resetMode : ResetMode.values()) {
					if (attributeKey.equalsIgnoreCase(resetMode.attributeKey)) {
						return resetMode;
					}
				}				
				return null;
			} else {
				return null;
			}		
		}
		
		public String getDecorationLabel() {
			return decorationLabel;
		}
		
		public String getConfigurationAttributeKey() {
			return attributeKey;
		}
		
		/**
		 * Returns the UI label rather than the constant name, so widgets that display the enum
		 * through toString show the label. Use getConfigurationAttributeKey when saving the value.
		 */
		@Override
		public String toString() {
			return getDecorationLabel();
		}
	};
	
	/**
	 * Reads the CDT DSF GDB preference defaultGdbCommand, falling back to an empty string. It is
	 * read once, when the interface is initialized.
	 */
	String defaultGdbCommand = Platform.getPreferencesService().getString("org.eclipse.cdt.dsf.gdb", "defaultGdbCommand", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Wraps the path in quotes so that a path containing spaces stays one argument. The
	 * ${stm32cubeide_openocd_path} variable is kept as literal text here, not expanded.
	 */
	String defaultOpenOcdCommand = new StringBuilder("\"") //$NON-NLS-1$
			.append(DEFAULT_OPENOCD_PATHVAR)
			.append(File.separatorChar)
			.append(MCUExternalToolsPlugin.getBinaryName("MCU_OPENOCD_KEY")) //$NON-NLS-1$
			.append("\"") //$NON-NLS-1$
			.toString();
		
	// Define error code in case OpenOCD not found or problem to launch
	final static int ERR_OPENOCD_NOT_FOUND = 200;
	final static int ERR_SCRIPT_NOT_FOUND = 201;
	final static int ERR_DBGIF_NOT_SELECTED = 202;
	final static int ERR_UNKNOWN = 203;
	final static int ERR_OPENOCD_NOT_RUNNING = 204;
	final static int ERR_SCRIPT_NOT_GENERATED = 205;
	
	/**
	 * ERR_MSG_SCRIPT_NOT_FOUND ends with ": " so that a script name can be appended to it.
	 */
	final static String ERR_MSG_OPENOCD_NOT_FOUND = "OpenOCD Binary not found"; //$NON-NLS-1$
	final static String ERR_MSG_OPENOCD_CANNOT_EXECUTE = "OpenOCD Binary cannot be executed"; //$NON-NLS-1$
	final static String ERR_MSG_SCRIPT_NOT_FOUND = "OpenOCD Script not found (or not support yet): "; //$NON-NLS-1$
	final static String ERR_MSG_SCRIPT_NOT_GENERATED = "OpenOCD Script not generated"; //$NON-NLS-1$
	final static String ERR_MSG_DBGIF_NOT_SELECTED = "Debug Interface not selected, Please go to debug configuration and select a device and an interface under Debugger tab"; //$NON-NLS-1$
	final static String ERR_MSG_UNKNOWN = "Unknown Error, please recreate a debug configuration"; //$NON-NLS-1$
	final static String ERR_MSG_OPENOCD_NOT_RUNNING = "OpenOCD cannot connect to target, please go to OpenOCD error message in the console (Debug perspective)"; //$NON-NLS-1$

}
