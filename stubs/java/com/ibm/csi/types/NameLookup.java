/*
 * Stand-in for the client's name lookup result: one Name per match string.
 */
package com.ibm.csi.types;

import java.util.List;

public class NameLookup {
	private final List<Name> names;

	public NameLookup(List<Name> names) {
		this.names = names;
	}

	public List getNames() {
		return names;
	}
}
