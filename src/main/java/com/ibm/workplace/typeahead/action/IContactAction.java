package com.ibm.workplace.typeahead.action;

import com.ibm.workplace.typeahead.people.IPerson;

/**
 * An action the popup offers on a person in its context menu.
 */
public interface IContactAction {

	void setPerson(IPerson person);

	String getText();

	void run();
}
