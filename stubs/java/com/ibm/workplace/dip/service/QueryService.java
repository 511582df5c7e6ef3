/*
 * Stand-in for the query service of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.exception.DIPException;

public interface QueryService {
	DIPMember[] getTopNPeople(String user, int n, int offset) throws DIPException;

	DIPTerm[] getTopNTerms(String user, int n, int offset) throws DIPException;
}
