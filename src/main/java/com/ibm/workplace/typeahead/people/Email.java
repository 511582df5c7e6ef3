package com.ibm.workplace.typeahead.people;

/**
 * One of a person's e-mail addresses and its label.
 */
public class Email implements IEmail {
	private final String _email;
	private final String _label;

	public Email(String email, String label) {
		_email = email;
		_label = label;
	}

	public String getEmail() {
		return _email;
	}

	public String getLabel() {
		return _label;
	}
}
