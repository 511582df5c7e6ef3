/*
 * Stand-in for the client's name lookup result for one match string: its matching entries.
 */
package com.ibm.csi.types;

import java.util.List;

public class Name {
	private final List<NameMatch> matches;

	public Name(List<NameMatch> matches) {
		this.matches = matches;
	}

	public List getMatches() {
		return matches;
	}
}
