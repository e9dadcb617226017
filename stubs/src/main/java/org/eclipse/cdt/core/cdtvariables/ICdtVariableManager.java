/*
 * Stand-in for CDT's build variable manager.
 */
package org.eclipse.cdt.core.cdtvariables;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/**
 * Only resolveValue is declared here; CDT's interface declares more methods.
 */
public interface ICdtVariableManager {

	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter,
			ICConfigurationDescription cfg) throws CdtVariableException;
}
