/*
 * Stand-in for the host IDE's list of connected ST-LINK probes, as the ST-LINK server reports them.
 * Like the host, it records each probe's USB key in the probe's section of the ST-LINK dialog
 * settings.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ManagerSTLinkClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;

public enum STLinkModelProvider {
	INSTANCE;

	private List<STLinkModel> stlinks = new ArrayList<>();

	public List<STLinkModel> getSTLinks() {
		return stlinks;
	}

	/** Asks the server again; true when it could be asked. */
	public boolean updateSTLinks() {
		if (STLinkTcpClient.getSTLinkServerLocation() == null) {
			stlinks = new ArrayList<>();
			return false;
		}
		STLinkTcpClient client = ManagerSTLinkClient.openClient();
		client.refresh();
		List<STLinkModel> models = new ArrayList<>();
		for (String[] probe : client.get_stlink_list()) {
			models.add(new STLinkModel(probe[0], probe[1]));
			IDialogSettings section = MCUDebugPlugin.getSTLinkDialogSettings().getSection(probe[0]);
			if (section == null) {
				section = MCUDebugPlugin.getSTLinkDialogSettings().addNewSection(probe[0]);
			}
			section.put(UiMessages.STLinkClient_Usb_Key, probe[1]);
		}
		ManagerSTLinkClient.closeClient(client);
		stlinks = models;
		return true;
	}
}
