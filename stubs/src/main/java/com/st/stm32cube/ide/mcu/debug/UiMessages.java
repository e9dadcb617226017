/*
 * Stand-in for the host IDE's debug UI messages that the OpenOCD plug-in uses.
 */
package com.st.stm32cube.ide.mcu.debug;

@SuppressWarnings("nls")
public class UiMessages {

	public static String LaunchConfigurationDebuggerTab_OpenOcd_Group_Label = "OpenOCD Setup";
	public static String LaunchConfigurationDebuggerTab_OpenOcd_Options_Label = "OpenOCD Options:";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_FileSelectionDialog_Title_Label = "Select OpenOCD configuration script";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label = "Hide generator options...";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label = "Show generator options...";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_ConnectUnderReset_Text = "Connect under reset";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Hard_Text = "Hardware reset";
	public static String LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Soft_Text = "Software system reset";
	public static String LaunchConfigurationDebuggerTab_STLinkClient_Board_Connected_Msg = "%s ST-LINK(s) connected";
	public static String LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text = "Automated Generation";
	public static String LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text = "User Defined";
	public static String OpenOcdScriptGenerator_Error_Dialog_Title = "OpenOCD script generation";
	public static String OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text = "The OpenOCD script or its template cannot be accessed.";
	public static String OpenOcdScriptGenerator_Error_Internal_Dialog_Text = "Internal error while generating the OpenOCD script.";
	public static String OpenOcdScriptGenerator_Error_InvalidTemplateContext_Dialog_Text = "The launch configuration does not give what the OpenOCD script template needs.";
	public static String OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text = "The OpenOCD script template is invalid.";
	public static String OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text = "The OpenOCD script template is missing.";
	public static String OpenOcdScriptGenerator_Error_VelocityInitialization_Dialog_Text = "The template engine cannot be initialized.";
	/** Key of a probe's USB key in its dialog settings section. */
	public static String STLinkClient_Usb_Key = "usbKey";
}
