/*
 * Stand-in for CDT's build configuration description.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {

	String getId();

	ICProjectDescription getProjectDescription();
}
