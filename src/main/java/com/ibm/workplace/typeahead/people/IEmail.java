package com.ibm.workplace.typeahead.people;

/**
 * One of a person's e-mail addresses, with the label the popup shows beside it.
 */
public interface IEmail {

	String getEmail();

	String getLabel();
}
