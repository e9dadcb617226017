package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching;

import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;

import java.io.File;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * This interface is used to enable to instantiate GdbLaunch launcher specialization.
 *
 */
public interface IMxUGdbLaunch {
	
    /**
     * set the debug services factory 
     * 
     * @param factory
     */
    public void setServiceFactory(IDsfDebugServicesFactory factory);
    
    /**
     * Get launch current session.
     * 
     * @return current session enclosed
     */
    public DsfSession getSession();
    
    /**
     * Return GDB Launch
     * @return
     */
    public GdbLaunch getGDBLaunch();

    /**
     * get controls to be launched as part of initialization
     */
    public void initializeControl() throws CoreException;

    /**
     * create a process for CLI commands (if required)
     * 
     * @param commandLine Command line the CLI process should launch
     */
    public void addCLIProcess(String commandLine) throws CoreException;
    
    /**
     * creates a process for OpenOCD and returns the IProcess for it
     * 
     * @param config Launch Configuration involved
     * @param commandLine Command line the OpenOCD process should launch
     * @return The IProcess associated with OpenOCD
     */
    public IProcess addOpenOCDProcess(ILaunchConfiguration config, String commandLine) throws CoreException;
    
    /**
     * Initialize this launch
     */
    public void initialize() throws DebugException;
    
    /**
     * Associates a new source locator with the launch.
     * 
     * @param sourceLocator Source locator associated with this
     * gdb launch.
     */
    public void setSourceLocator(ISourceLocator sourceLocator);

    /**
     * Internal method for exposing the command generator
     * used by the launch.
     * 
     * @param cfg Configuration for the launch.
     * @param openOCDScriptFile OpenOCD script file.
     * @return The command generator instance.
     */
	public IMxUOpenOCDCmdGenerator getOpenOCDCmdGenerator(ILaunchConfiguration cfg, File openOCDScriptFile);

	/**
	 * Internal method for exposing the environment variable resolver
     * used by the launch.
	 */
	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver();

	/*
	 * Return the default OpenOCD command
	 */
	public String getOpenOCDDefaultCommand();

	/**
	 * return the tool resolver Id
	 */
	public String getToolResolverId();

}
