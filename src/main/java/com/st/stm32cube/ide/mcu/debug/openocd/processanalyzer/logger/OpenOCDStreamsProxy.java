package com.st.stm32cube.ide.mcu.debug.openocd.processanalyzer.logger;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.internal.core.StreamsProxy;

/**
 * Swaps the two monitors of the process, so listeners on the output stream see what the process
 * writes to its error stream and the other way round.
 */
public class OpenOCDStreamsProxy extends StreamsProxy {

	public OpenOCDStreamsProxy(Process process, String encoding) {
		super(process, encoding);
	}

	/**
	 * This implementation differs from the super class one,
	 * by supplying monitor for the output stream as the error stream.
	 * 
	 */
	@Override
	public IStreamMonitor getErrorStreamMonitor() {
		return super.getOutputStreamMonitor();
	}

	/**
	 * This implementation differs from the super class one,
	 * by supplying monitor for the error stream as the output stream.
	 * 
	 */
	@Override
	public IStreamMonitor getOutputStreamMonitor() {
		return super.getErrorStreamMonitor();
	}

}
