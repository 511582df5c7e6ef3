/*
 * The contract a looked-up person, group or database fulfils: string fields the popup shows or the
 * client reads, raw lists of names and of further e-mail addresses, and some settings offered here
 * only as setters.
 */
package com.ibm.workplace.typeahead.people;

import java.util.List;

/**
 * A person, group or database found by a lookup.
 */
public interface IPerson {

	String getDisplayName();

	void setDisplayName(String displayName);

	String getDisplayId();

	void setDisplayId(String displayId);

	String getMailAddress();

	void setMailAddress(String mailAddress);

	String getInternetaddress();

	void setInternetaddress(String internetAddress);

	void setDomain(String domain);

	String getType();

	void setType(String type);

	String getForm();

	void setForm(String form);

	List getDIPNames();

	void setDIPNames(List dipNames);

	void setTypeDownAttriStatus(boolean status);

	void setCommonNameOnly(boolean commonNameOnly);

	/**
	 * The popup's side window lists these entries and shows those that are IEmail as address and
	 * label.
	 */
	List getOtherEmails();

	void setOtherEmails(List otherEmails);
}
