/*
 * Stand-in for a listener to updates of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.ipc;

public interface IDipUpdateListener {
	void handleDipUpdate();
}
