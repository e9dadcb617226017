/*
 * Stand-in for the host IDE's table of connected ST-LINK probes: one check box row per probe and a
 * Refresh button; its listeners hear when a row is checked or unchecked.
 */
package com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer;

import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ManagerSTLinkCheckboxTableViewer {

	public interface STLinkEventListener {
		void eventAppear();
	}

	private final List<STLinkEventListener> listeners = new ArrayList<>();
	private final CheckboxTableViewer viewer;
	private final Button refreshButton;

	public ManagerSTLinkCheckboxTableViewer(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.SINGLE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		viewer.addCheckStateListener(event -> listeners.forEach(STLinkEventListener::eventAppear));
		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setText("Refresh"); //$NON-NLS-1$
	}

	public void addEventListener(STLinkEventListener listener) {
		listeners.add(listener);
	}

	public Button getRefreshButton() {
		return refreshButton;
	}

	public CheckboxTableViewer getSTlinkTableViewer() {
		return viewer;
	}

	/** Shows the probes now connected, the one of the given id checked. */
	public void refresh(String selectedId) {
		viewer.setInput(STLinkModelProvider.INSTANCE.getSTLinks());
		for (STLinkModel stlink : STLinkModelProvider.INSTANCE.getSTLinks()) {
			viewer.setChecked(stlink, stlink.getID().equals(selectedId));
		}
	}
}
