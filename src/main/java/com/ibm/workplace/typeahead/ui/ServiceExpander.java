package com.ibm.workplace.typeahead.ui;

/**
 * The popup's "Search for ..." entry: picking it searches the directory for the typed text.
 */
public class ServiceExpander {
	private final String _text;

	public ServiceExpander(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}
}
