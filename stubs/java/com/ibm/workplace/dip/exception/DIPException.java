/*
 * Stand-in for the personal ranking's (DIP) exception.
 */
package com.ibm.workplace.dip.exception;

public class DIPException extends Exception {
	private static final long serialVersionUID = 1L;

	public DIPException(String message) {
		super(message);
	}
}
