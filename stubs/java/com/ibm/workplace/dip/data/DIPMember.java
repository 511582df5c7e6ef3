/*
 * Stand-in for a member (a person) of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.data;

public interface DIPMember {
	String getID();

	double getMemWeight();
}
