/*
 * Stand-in for the host IDE's model of one connected ST-LINK probe.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model;

public class STLinkModel {

	private final String id;
	private final String usbKey;

	public STLinkModel(String id, String usbKey) {
		this.id = id;
		this.usbKey = usbKey;
	}

	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return id + " (" + usbKey + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
