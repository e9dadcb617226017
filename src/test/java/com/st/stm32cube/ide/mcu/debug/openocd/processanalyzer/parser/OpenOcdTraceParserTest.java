/*
 * Checks OpenOcdTraceParser in three ways. A real OpenOCD run without a probe must be explained
 * with ERROR severity and a message starting "No debug probe found". Text that matches no visible
 * trace must give null. The debug plug-in must route a status carrying the not-running code to
 * OpenOcdStatusProcessHandler.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.TestHost;
import com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.logger.OpenOcdStatusProcessHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.junit.jupiter.api.Test;

/** An OpenOCD failure explained from the reference traces. */
public class OpenOcdTraceParserTest {

	@Test
	public void realOpenOcdFailureWithoutProbeIsExplained() throws Exception {
		String output = TestHost.runOpenOcd(TestHost.saved(TestHost.project("j13", false), "j13 debug"));
		OpenOcdTraceParser.OpenOcdTraceAnalyserStatus status = new OpenOcdTraceParser().analyzeTrace(output);
		assertTrue(status.getExplicitMessage().startsWith("No debug probe found"), status.getExplicitMessage());
		assertEquals(IStatus.ERROR, status.getSeverity());
	}

	@Test
	public void onlyVisibleTracesExplain() throws Exception {
		TestHost.start();
		OpenOcdTraceParser parser = new OpenOcdTraceParser();
		// An ordinary listening-port info line is not a failure, so the parser returns null.
		assertNull(parser.analyzeTrace("Info : Listening on port 3333 for gdb connections"));
		// The banner matches a trace that the user does not see.
		assertNull(parser.analyzeTrace("Open On-Chip Debugger 0.12.0\nLicensed under GNU GPL v2\n"));
	}

	@Test
	public void statusHandlerIsRegisteredForThePluginsCode() throws Exception {
		TestHost.start();
		// Handler lookup depends on the status's plug-in id and code, so both must match what the
		// plug-in registers.
		Status status = new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.openocd",
				IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_RUNNING, "OpenOCD ended", null);
		assertTrue(DebugPlugin.getDefault().getStatusHandler(status) instanceof OpenOcdStatusProcessHandler);
	}
}
