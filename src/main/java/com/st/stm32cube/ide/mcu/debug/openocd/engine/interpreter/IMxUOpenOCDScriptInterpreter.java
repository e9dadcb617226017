package com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

import tcl.lang.TclException;

/**
 * OpenOCD script interpreter
 *
 */
public interface IMxUOpenOCDScriptInterpreter {
	
	/**
	 * This method does consume the current OpenOCD file configuration.
	 * This involves getting the reference OpenOCD script repository path.
	 * This repository may hold default configuration
	 * 
	 * 
	 * @throws tcl.lang.TclException
	 * @throws IOException
	 * @throws CoreException 
	 */
	public void run() throws TclException, IOException, CoreException;
	
	/**
	 * Return the reference OpenOCD script repository folder
	 * 
	 * @return
	 */
	public File getOpenOCDScriptRepository() throws CoreException;

	/**
	 * Tells if target is of shareable type.
	 * A specific set of command is used for identification of this kind 
	 * 
	 * 
	 * @return true if openocd configuration fit with specified shareable device support
	 * @throws IllegalStateException if parent "run" method was not called or failed.
	 */
	boolean isShareableDeviceEnabled();
	
}
