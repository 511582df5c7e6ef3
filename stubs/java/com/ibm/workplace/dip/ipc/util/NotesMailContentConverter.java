/*
 * Stand-in for the personal ranking's (DIP) name helpers: the client's user (system property
 * notes.user, default the login name) and the normal form of a name.
 */
package com.ibm.workplace.dip.ipc.util;

public class NotesMailContentConverter {

	public static String getDefaultUser() {
		return System.getProperty("notes.user", System.getProperty("user.name"));
	}

	/** Blanks and quotes around the name go; a canonical name becomes abbreviated. */
	public static String normalize(String name) {
		if (name == null)
			return null;
		String s = name.trim().replaceAll("^\"+|\"+$", "").trim();
		if (!s.regionMatches(true, 0, "CN=", 0, 3))
			return s;
		int at = s.indexOf('@');
		String domain = at == -1 ? "" : s.substring(at);
		String[] parts = (at == -1 ? s : s.substring(0, at)).split("/");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].substring(parts[i].indexOf('=') + 1);
		return String.join("/", parts) + domain;
	}
}
