/*
 * Checks that OpenOCDStreamsProxy swaps a process's two streams, so stderr text appears in the
 * output monitor and stdout text in the error monitor.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.debug.openocd.TestHost;

import org.junit.jupiter.api.Test;

/** OpenOCD's error stream is shown as its output. */
public class OpenOCDStreamsProxyTest {

	@Test
	public void errorStreamIsTheOutput() throws Exception {
		TestHost.start();
		Process process = new ProcessBuilder("sh", "-c", "echo to-out; echo to-err >&2").start();
		OpenOCDStreamsProxy proxy = new OpenOCDStreamsProxy(process, "UTF-8");
		process.waitFor();
		// The loop polls for at most 100 × 50 ms = 5 s until the error monitor has text, then
		// waits 100 ms more so the other monitor can catch up.
		for (int i = 0; i < 100 && proxy.getErrorStreamMonitor().getContents().isEmpty(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		assertEquals("to-err\n", proxy.getOutputStreamMonitor().getContents());
		assertEquals("to-out\n", proxy.getErrorStreamMonitor().getContents());
	}
}
