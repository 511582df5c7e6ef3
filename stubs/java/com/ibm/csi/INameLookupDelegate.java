/*
 * Stand-in for the client's name lookup over its address books.
 */
package com.ibm.csi;

import com.ibm.csi.types.NameLookup;
import com.ibm.csi.types.ServiceException;

import java.util.List;

public interface INameLookupDelegate {
	NameLookup NAMELookup(String server, boolean remote, List matches, List attributeNames, boolean exhaustive,
			boolean dircat, boolean nonDircat) throws ServiceException;
}
