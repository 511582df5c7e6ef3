/*
 * Stand-in for one entry found by the client's name lookup: its requested attributes.
 */
package com.ibm.csi.types;

import java.util.List;

public class NameMatch {
	private final List<NameAttribute> attributes;

	public NameMatch(List<NameAttribute> attributes) {
		this.attributes = attributes;
	}

	public List getAttributes() {
		return attributes;
	}
}
