/*
 * Stand-in for the host IDE's target helper. The host reads a project's MCU and board from its
 * product database; here they are read from one plain place, the project's preferences (node
 * TARGET_NODE), which the host start-up stand-in writes when it creates a project.
 */
package com.st.stm32cube.ide.mcu.ide.core;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

public class TargetHelper {

	public static final String TARGET_NODE = "com.st.stm32cube.ide.mcu.target"; //$NON-NLS-1$
	/** MCU name, for instance STM32F407VGTx; none for a project without a target. */
	public static final String MCU = "mcu"; //$NON-NLS-1$
	/** The MCU's CPUs as id:shortName, comma separated, for instance 0:CM7,1:CM4. */
	public static final String CPUS = "cpus"; //$NON-NLS-1$
	/** The MCU's debug interfaces, comma separated, for instance SWD,JTAG. */
	public static final String INTERFACES = "interfaces"; //$NON-NLS-1$
	public static final String BOARD = "board"; //$NON-NLS-1$
	public static final String BOARD_INTERFACE = "boardInterface"; //$NON-NLS-1$
	/** The board's debug probe, for instance ST-LINK; none for a board without one. */
	public static final String BOARD_DEVICE = "boardDevice"; //$NON-NLS-1$
	public static final String TOOLCHAIN_PREFIX = "toolchainPrefix"; //$NON-NLS-1$
	public static final String TOOLCHAIN_PATH = "toolchainPath"; //$NON-NLS-1$

	public static String get(IProject project, String key) {
		return new ProjectScope(project).getNode(TARGET_NODE).get(key, "").trim(); //$NON-NLS-1$
	}

	/** Null for a project without an MCU. */
	public static Mcu getMcu(IProject project) {
		String name = get(project, MCU);
		if (name.isEmpty()) {
			return null;
		}
		List<Cpu> cpus = new ArrayList<>();
		for (String cpu : split(get(project, CPUS))) {
			String[] idAndName = cpu.split(":"); //$NON-NLS-1$
			cpus.add(new Cpu(idAndName[0].trim(), idAndName[1].trim()));
		}
		List<DebugInterfaceEnum> debugInterfaces = new ArrayList<>();
		for (String debugInterface : split(get(project, INTERFACES))) {
			debugInterfaces.add(DebugInterfaceEnum.fromString(debugInterface));
		}
		return new Mcu(name, cpus, debugInterfaces);
	}

	/** Null for a project without a board. */
	public static Board getBoard(IConfiguration configuration) throws BuildException {
		IProject project = configuration.getOwner().getProject();
		String name = get(project, BOARD);
		if (name.isEmpty()) {
			return null;
		}
		try {
			String device = get(project, BOARD_DEVICE);
			return new Board(name, DebugInterfaceEnum.fromString(get(project, BOARD_INTERFACE)),
					device.isEmpty() ? null : DebugDeviceEnum.fromString(device));
		} catch (IllegalArgumentException e) {
			throw new BuildException(e.getMessage());
		}
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<>();
		for (String item : list.split(",")) { //$NON-NLS-1$
			if (!item.isBlank()) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
