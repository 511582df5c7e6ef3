/*
 * Stand-in for a member (a person) of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.data;

public class DIPMemberImpl implements DIPMember {
	private final String type;
	private final String name;
	private final String id;
	private double weight;

	public DIPMemberImpl(String type, String name, String id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public double getMemWeight() {
		return weight;
	}

	public void setMemWeight(double weight) {
		this.weight = weight;
	}

	public String toString() {
		return type + ":" + name + ":" + id;
	}
}
