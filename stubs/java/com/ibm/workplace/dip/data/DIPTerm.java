/*
 * Stand-in for a subject term of the user's personal ranking, DIP: its text, weight and the UNID
 * of the application it came from (null for mail).
 */
package com.ibm.workplace.dip.data;

public class DIPTerm {
	private final String text;
	private final String unid;
	private double weight;

	public DIPTerm(String text, double weight, String unid) {
		this.text = text;
		this.weight = weight;
		this.unid = unid;
	}

	public String getUNID() {
		return unid;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String toString() {
		return text;
	}
}
