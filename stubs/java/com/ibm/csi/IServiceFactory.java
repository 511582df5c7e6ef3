/*
 * Stand-in for the client's service factory.
 */
package com.ibm.csi;

import com.ibm.csi.types.ServiceException;

public interface IServiceFactory {
	Object getService(Class service) throws ServiceException;
}
