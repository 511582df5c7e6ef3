/*
 * Stand-in for the mail client's IPC dispatcher service: the host registers an implementation as
 * an OSGi service and the plug-in posts its XML requests through it.
 */
package com.ibm.workplace.notes.ipc;

public interface IDispatcherService {
	void postMessage(String message);
}
