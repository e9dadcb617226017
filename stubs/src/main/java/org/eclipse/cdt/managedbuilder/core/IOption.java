/*
 * Stand-in for CDT's managed build tool option.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {

	Object getValue();
}
