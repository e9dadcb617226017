/*
 * Stand-in for CDT's binary model element (compile-only, for the legacy interfaces).
 */
package org.eclipse.cdt.core.model;

public interface IBinary {
}
