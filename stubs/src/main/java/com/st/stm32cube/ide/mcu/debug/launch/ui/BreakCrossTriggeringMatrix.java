/*
 * Stand-in for the host IDE's Break Cross-Trigger Matrix widget: a grid of check boxes, one row per
 * CPU that breaks and one column per CPU it stops, over BctmConfiguration.breakMatrix.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BreakCrossTriggeringMatrix extends Composite {

	public static class BctmConfiguration {
		/** breakMatrix[src][dst]: a break on CPU src stops CPU dst. */
		public final boolean[][] breakMatrix;

		public BctmConfiguration(int nbCpus) {
			breakMatrix = new boolean[nbCpus][nbCpus];
		}
	}

	public interface BctmListener {
		void selectionChanged(int coreSrc, int coreDst, boolean stop, BctmConfiguration configuration);
	}

	private final List<BctmListener> listeners = new ArrayList<>();

	public BreakCrossTriggeringMatrix(Composite parent, int nbCpus, String[] labels, BctmConfiguration configuration) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(nbCpus + 1, false));
		new Label(this, SWT.NONE).setText("Break on \\ stops"); //$NON-NLS-1$
		for (int dst = 0; dst < nbCpus; dst++) {
			new Label(this, SWT.NONE).setText(labels[dst]);
		}
		for (int src = 0; src < nbCpus; src++) {
			new Label(this, SWT.NONE).setText(labels[src]);
			for (int dst = 0; dst < nbCpus; dst++) {
				final int coreSrc = src;
				final int coreDst = dst;
				Button box = new Button(this, SWT.CHECK);
				box.setData(coreSrc + ">" + coreDst); //$NON-NLS-1$
				box.setSelection(configuration.breakMatrix[src][dst]);
				box.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						configuration.breakMatrix[coreSrc][coreDst] = box.getSelection();
						for (BctmListener listener : listeners) {
							listener.selectionChanged(coreSrc, coreDst, box.getSelection(), configuration);
						}
					}
				});
			}
		}
	}

	public void addBctmListener(BctmListener listener) {
		listeners.add(listener);
	}
}
