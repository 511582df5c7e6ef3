/*
 * Stand-in for the client's service exception.
 */
package com.ibm.csi.types;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
