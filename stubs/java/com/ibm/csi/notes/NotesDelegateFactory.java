/*
 * Stand-in for the client's service factory over its address books: serves the name lookup.
 */
package com.ibm.csi.notes;

import com.ibm.csi.INameLookupDelegate;
import com.ibm.csi.IServiceFactory;
import com.ibm.csi.types.ServiceException;

public class NotesDelegateFactory implements IServiceFactory {

	public Object getService(Class service) throws ServiceException {
		if (service == INameLookupDelegate.class)
			return new NotesNameLookupDelegate();
		throw new ServiceException("no service " + service);
	}
}
