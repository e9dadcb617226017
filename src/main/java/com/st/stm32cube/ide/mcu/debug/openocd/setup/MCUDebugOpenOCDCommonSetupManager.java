package com.st.stm32cube.ide.mcu.debug.openocd.setup;

import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;

import java.io.File;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The MCU Debugger OpenOCD setup manager implementation,
 * handling the settings common to all tools.
 */
public class MCUDebugOpenOCDCommonSetupManager implements IMCUDebugOpenOCDSetupManager  {

	/**
	 * Relative path of the ST OpenOCD scripts directory
	 */
	public static final String OPENOCD_SCRIPTS_DIR = new StringBuilder("openocd").append(File.separatorChar).append("st_scripts").toString();
	
	/**
	 * The current launch configuration instance
	 */
	private ILaunchConfiguration launchConfig = null;
	
	/**
	 * Scripting mode allows to select between automatically generated scripts and end-user provided scripts.
	 *
	 */
	public enum OpenOCDScriptingMode {
		/**
		 * AUTOMATED_BUILD is the only constant built with isDefault true; the two-argument
		 * constructor gives false.
		 */
		AUTOMATED_BUILD("automated", UiMessages.LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text, true),
		END_USER_PROVIDED("provided", UiMessages.LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text);

		private final boolean isDefault;
		private final String attributeKey;
		/**
		 * attributeKey is persisted in the launch configuration, so changing "automated" or
		 * "provided" stops stored configurations from being recognised.
		 */
		private final String decorationLabel;
		
		
		/**
		 * Private constructor
		 * @param attributeKey The key string describing the scripting mode, to be persisted within launch configuration attributtes.
		 * @param decorationLabel The decoration label describing the scripting mode, to be displayed in UI.
		 */
		private OpenOCDScriptingMode(final String attributeKey, final String decorationLabel) {
			this(attributeKey, decorationLabel, false);
		}
		
		/**
		 * Private constructor
		 * @param attributeKey The key string describing the scripting mode, to be persisted within launch configuration attributtes.
		 * @param decorationLabel The decoration label describing the scripting mode, to be displayed in UI.
		 * @param isDefault Describes whether the current scripting mode should be adopted by default when using STM32 MCU Debugger.
		 */
		private OpenOCDScriptingMode(final String attributeKey, final String decorationLabel, final boolean isDefault) {
			this.attributeKey = attributeKey;
			this.decorationLabel = decorationLabel;
			this.isDefault = isDefault;
		}
		
		/**
		 * Returns whether the current scripting mode is the adopted one by default.
		 * @return <code>true</code> if the current scripting mode is the adopted one by default, <code>false</code> otherwise.
		 */
		public boolean isDefault() {
			return this.isDefault;
		}
		
		/**
		 * Returns the scripting mode type,
		 * given a persisted launch configuration attribute value.
		 * @param attributeKey The persisted key string describing the scripting mode.
		 * @return The scripting mode type, or <code>null</code> if no type is found.
		 */
		public static OpenOCDScriptingMode fromConfigurationAttributeKey(final String attributeKey) {
			// Lookup ignores case; null or an unknown key returns null, not a default, so callers
			// must pick the default themselves, for example through isDefault().
			if (attributeKey != null) {
		        for (OpenOCDScriptingMode scriptingMode : OpenOCDScriptingMode.values()) {
		              if (attributeKey.equalsIgnoreCase(scriptingMode.attributeKey)) {
		                  return scriptingMode;
		              }
		        }
            }
	        return null;
	    }
		
		/**
		 * Returns the scripting mode decoration label,
		 * as provided in the constructor.
		 * @return The scripting mode decoration label.
		 */
		public String getDecorationLabel() {
			return this.decorationLabel; 
		}
		
		/**
		 * Returns the scripting mode persistant key string,
		 * to be stored as a launch configuration attribute when this type is selected by the end user.
		 * @return The scripting mode persistant key string.
		 */
		public String getConfigurationAttributeKey() {
			return this.attributeKey;
		}
		
		@Override
		public String toString() {
			// The UI label is returned rather than the constant name, so name() is needed where
			// the identifier is wanted.
			return getDecorationLabel(); 
		}
	}
	
	/**
	 * Private constructor
	 */
	private MCUDebugOpenOCDCommonSetupManager() {}
	
	/**
	 * Creates a new setup manager, given the current launch configuration instance.
	 * @param launchConfig The current launch configuration instance.
	 */
	public MCUDebugOpenOCDCommonSetupManager(final ILaunchConfiguration launchConfig) {
		this.launchConfig = launchConfig;
	}

	/**
	 * Returns the launch configuration handled by this setup manager.
	 * @return The launch configuration handled by this setup manager.
	 */
	public ILaunchConfiguration getLaunchConfig() {
		return this.launchConfig;
	}

	/* @see com.st.stm32cube.ide.mcu.debug.openocd.setup.IMCUDebugOpenOCDSetupManager#getReferenceOpenOCDScriptRepository() */
	@Override
	public File getReferenceOpenOCDScriptRepository() {
		// Does not depend on the launch configuration; every manager returns the same shared
		// repository.
		return new MCUOpenOCDEnvironmentVariableResolver().getCommonReferenceOpenOCDScriptRepository();
	}

}
