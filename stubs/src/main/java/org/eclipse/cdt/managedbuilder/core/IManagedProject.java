/*
 * Stand-in for CDT's managed project.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {

	/** Null when the project has no configuration of that id. */
	IConfiguration getConfiguration(String id);
}
