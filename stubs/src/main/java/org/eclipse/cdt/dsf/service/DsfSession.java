/*
 * Stand-in for CDT's DSF session (compile-only, for the legacy interfaces).
 */
package org.eclipse.cdt.dsf.service;

public class DsfSession {
}
