/*
 * Stand-in for the host IDE's manager of ST-LINK server clients.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient;

public class ManagerSTLinkClient {

	public static STLinkTcpClient openClient() {
		return new STLinkTcpClient();
	}

	public static void closeClient(STLinkTcpClient client) {
		client.close();
	}
}
