/*
 * Stand-in for CDT's managed build tool chain.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {

	String getBaseId();

	IOption getOptionBySuperClassId(String optionId);
}
