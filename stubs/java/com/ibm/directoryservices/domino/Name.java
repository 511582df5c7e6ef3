/*
 * Stand-in for the client's hierarchical name: reads a canonical (CN=Ann Lee/OU=Sales/O=Acme,
 * labels in any case), abbreviated (Ann Lee/Sales/Acme) or flat name.
 */
package com.ibm.directoryservices.domino;

import java.util.Arrays;
import java.util.List;

public class Name {
	private static final List<String> LABELS = Arrays.asList("CN", "OU", "O", "C");
	private String[] parts = new String[0];

	public Name() {
	}

	public Name(String name) throws NameSyntaxException {
		setDn(name);
	}

	public void setDn(String name) throws NameSyntaxException {
		if (name == null)
			throw new NameSyntaxException("no name");
		String[] split = name.split("/", -1);
		for (int i = 0; i < split.length; i++) {
			String part = split[i].trim();
			int eq = part.indexOf('=');
			if (eq != -1) {
				if (!LABELS.contains(part.substring(0, eq).trim().toUpperCase()))
					throw new NameSyntaxException("unknown label in " + name);
				part = part.substring(eq + 1).trim();
			}
			if (part.isEmpty())
				throw new NameSyntaxException("empty component in " + name);
			split[i] = part;
		}
		parts = split;
	}

	public String getAbbreviated() {
		return parts.length == 0 ? null : String.join("/", parts);
	}

	public String getCommon() {
		return parts.length == 0 ? null : parts[0];
	}
}
