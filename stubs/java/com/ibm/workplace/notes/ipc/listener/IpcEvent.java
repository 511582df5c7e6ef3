/*
 * Stand-in for the mail client's IPC event: the event type and its payload (the message bytes).
 */
package com.ibm.workplace.notes.ipc.listener;

import java.nio.charset.StandardCharsets;

public class IpcEvent {
	public int type;
	public Object data;

	public IpcEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public String toString() {
		String text = data instanceof byte[] ? new String((byte[]) data, StandardCharsets.UTF_8) : String.valueOf(data);
		return "IpcEvent[" + type + "] " + text;
	}
}
