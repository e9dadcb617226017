/*
 * Stand-in for CDT's managed build configuration.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IConfiguration {

	String getId();

	IToolChain getToolChain();

	/** The project that the configuration builds. */
	IResource getOwner();
}
