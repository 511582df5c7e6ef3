/*
 * Stand-in for a member (a person) of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.data;

public class DIPMemberImpl implements DIPMember {
	private final String id;
	private double weight;

	/** The member's kind and name are not kept here: only its ID and weight are read. */
	public DIPMemberImpl(String type, String name, String id) {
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
}
