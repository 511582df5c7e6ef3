/*
 * Stand-in for the mail client's IPC listener type: the client hands each IPC message to it.
 */
package com.ibm.workplace.notes.ipc.listener;

public interface IpcListener {
	void handleEvent(IpcEvent event);
}
