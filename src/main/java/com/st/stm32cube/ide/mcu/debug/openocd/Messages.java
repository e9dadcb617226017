/*
 * Holds the UI strings for the OpenOCD launch tabs. When the class loads, NLS.initializeMessages
 * fills each public static String field from the bundle entry whose key equals the field name. A
 * field with no matching key gets a placeholder text from NLS instead of a real message. The
 * private constructor means the class is used only through its static fields.
 */
package com.st.stm32cube.ide.mcu.debug.openocd;

import org.eclipse.osgi.util.NLS;

/**
 * Stops warnings about non-externalized string literals anywhere in this class, including the
 * bundle name.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {

	/**
	 * Resolves to messages.properties in this package, plus any locale-specific variants of it.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.openocd.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the properties file exactly. Renaming a field without
	 * renaming its key leaves that field holding the NLS placeholder.
	 */
	public static String LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text;

	public static String LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text;

	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Label;

	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Tooltip;

	public static String LaunchConfigurationDebuggerTab_Browse;
	public static String LaunchConfigurationDebuggerTab_OpenOcd_Options_Label;
	public static String LaunchConfigurationOpenOCDSetupTab_OpenOcdConfigurationScript_SriptingMode_Group_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_Group_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ConnectionGroup_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Interface_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ModeGroup_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InterfaceFrequency_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ResetMode_Label;
	public static String LaunchConfigurationDebuggerTab_STLinkClient_NoServerInstalled_Error_Msg;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableWatchdogStopWhenHalted_Text;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_File_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableDebugInLowPower_Text;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_FileSelectionDialog_Title_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label;

	public static String LaunchConfigurationDebuggerTab_Gdb_Command_Not_Specified;
	public static String LaunchConfigurationDebuggerTab_OpenOcd_Command_Not_Specified;
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg;

	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ST_LINK_Client_Setup;


	public static String LaunchConfigurationDebuggerTab_OpenOcd_Command_Label;

	public static String LaunchConfigurationDebuggerTab_STLinkClient_No_Board_Connected_Msg;

	public static String LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Msg;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation. All access goes through the static fields,
	 * which the static block sets up.
	 */
	private Messages() {}
}
