/*
 * Stand-in for the host IDE's client of the ST-LINK server, a device server that is not rebuilt:
 * its installed location and the probes it sees are settings (system properties), and the probe it
 * was last asked to choose is kept.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient;

import java.util.ArrayList;
import java.util.List;

public class STLinkTcpClient {

	/** Folder of the installed ST-LINK server; unset when none is installed. */
	public static final String LOCATION_PROPERTY = "stm32cube.stlinkserver.location"; //$NON-NLS-1$
	/** The connected probes, comma separated, each as id:usbKey. */
	public static final String PROBES_PROPERTY = "stm32cube.stlinkserver.probes"; //$NON-NLS-1$

	private static String chosenUsbKey;

	private List<String[]> stlinks = new ArrayList<>();
	private boolean open = true;

	/** Null when no server is installed. */
	public static String getSTLinkServerLocation() {
		return System.getProperty(LOCATION_PROPERTY);
	}

	/** The USB key of the probe that the server was last asked to choose; null when none. */
	public static String getChosenUsbKey() {
		return chosenUsbKey;
	}

	public static void resetChosenUsbKey() {
		chosenUsbKey = null;
	}

	public void refresh() {
		stlinks = readProbes();
	}

	/** The connected probes as {id, usbKey}. */
	public List<String[]> get_stlink_list() {
		return stlinks;
	}

	public void choose_stlink(String usbKey) {
		if (open) {
			chosenUsbKey = usbKey;
		}
	}

	void close() {
		open = false;
	}

	static List<String[]> readProbes() {
		List<String[]> probes = new ArrayList<>();
		for (String probe : System.getProperty(PROBES_PROPERTY, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!probe.isBlank()) {
				String[] idAndKey = probe.trim().split(":", 2); //$NON-NLS-1$
				probes.add(new String[] { idAndKey[0], idAndKey.length > 1 ? idAndKey[1] : idAndKey[0] });
			}
		}
		return probes;
	}
}
