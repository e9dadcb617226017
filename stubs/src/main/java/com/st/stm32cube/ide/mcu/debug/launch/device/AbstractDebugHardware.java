/*
 * Stand-in for the host IDE's debug hardware base: the section of the Debugger tab that one kind of
 * GDB server fills, and what the launch asks of that server.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractDebugHardware {

	private IDebuggerTab debuggerTab;
	private Composite parent;

	public void createControl(Composite parent, IDebuggerTab debuggerTab) {
		this.parent = parent;
		this.debuggerTab = debuggerTab;
	}

	public IDebuggerTab getDebuggerTab() {
		return debuggerTab;
	}

	/** Lays the section out again, and the scrolled composite that holds it, if any. */
	public void resizeScrolledComposite() {
		if (parent == null || parent.isDisposed()) {
			return;
		}
		parent.layout(true, true);
		for (Control control = parent; control != null; control = control.getParent()) {
			if (control instanceof ScrolledComposite) {
				ScrolledComposite scrolled = (ScrolledComposite) control;
				if (scrolled.getContent() != null) {
					scrolled.setMinSize(scrolled.getContent().computeSize(-1, -1));
				}
				return;
			}
		}
	}

	public abstract String getDefaultPortNumber();

	public abstract void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	public abstract void initializeFrom(ILaunchConfiguration configuration);

	public abstract void performApply(ILaunchConfigurationWorkingCopy configuration);

	public abstract Optional<String> getConfigurationErrorMsg();

	public abstract String getServerWorkingDir() throws CoreException;

	public abstract String getServerInstallLocation() throws CoreException;

	public abstract Map<String, String> getServerStartEnvironment();

	public abstract boolean generateServerStartFiles(ILaunchConfiguration configuration);

	public abstract List<String> getServerStartArguments(ILaunchConfiguration configuration, String mode) throws CoreException;

	public abstract void preLaunchCheck(ILaunchConfiguration configuration) throws CoreException;

	public abstract boolean getAutoStartDefault();

	public abstract void doSystemResetAndHalt(Collection<String> commands);

	public abstract void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException;

	public abstract void doOnApply(ILaunchConfigurationWorkingCopy configuration);
}
