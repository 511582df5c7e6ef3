/*
 * Stand-in for one attribute of a name lookup entry: its name as requested and its values.
 */
package com.ibm.csi.types;

import java.util.List;

public class NameAttribute {
	private final String name;
	private final List values;

	public NameAttribute(String name, List values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public List getValues() {
		return values;
	}
}
