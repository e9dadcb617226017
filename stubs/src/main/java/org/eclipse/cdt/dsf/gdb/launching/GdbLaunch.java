/*
 * Stand-in for CDT's GDB launch (compile-only, for the legacy interfaces).
 */
package org.eclipse.cdt.dsf.gdb.launching;

public class GdbLaunch {
}
