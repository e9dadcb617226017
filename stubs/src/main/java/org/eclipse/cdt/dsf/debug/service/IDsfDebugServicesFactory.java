/*
 * Stand-in for CDT's DSF services factory (compile-only, for the legacy interfaces).
 */
package org.eclipse.cdt.dsf.debug.service;

public interface IDsfDebugServicesFactory {
}
