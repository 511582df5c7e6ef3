/*
 * Stand-in for the client's hierarchical-name syntax error.
 */
package com.ibm.directoryservices.domino;

public class NameSyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public NameSyntaxException(String message) {
		super(message);
	}
}
