/*
 * Stand-in for the registry of listeners to updates of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.ipc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DipIpcUpdate {
	private static final DipIpcUpdate instance = new DipIpcUpdate();
	private final List<IDipUpdateListener> listeners = new CopyOnWriteArrayList<>();

	public static DipIpcUpdate getInstance() {
		return instance;
	}

	public void addDipUpdateListener(IDipUpdateListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeDipUpdateListener(IDipUpdateListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners() {
		for (IDipUpdateListener listener : listeners)
			listener.handleDipUpdate();
	}
}
