/*
 * Plain holder behind IPerson: every field starts null or false and changes only through its
 * setter, with no checks or conversion. Domain, typedown status and common-name-only have no
 * getter here.
 */
package com.ibm.workplace.typeahead.people;

import java.util.List;

/**
 * A person, group or database as a lookup found it, with what the popup shows of it.
 */
public class Person implements IPerson {
	private String _displayName = null;
	private String _displayId = null;
	private String _mailAddress = null;
	private String _internetAddress = null;
	private String _domain = null;
	private String _type = null;
	private String _form = null;
	/**
	 * Both lists are kept as passed, not copied, so later changes the caller makes to the list
	 * show through the getter.
	 */
	private List _dipNames = null;
	private boolean _typeDownAttriStatus = false;
	private boolean _commonNameOnly = false;
	private List _otherEmails = null;

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getDisplayId() {
		return _displayId;
	}

	public void setDisplayId(String displayId) {
		_displayId = displayId;
	}

	public String getMailAddress() {
		return _mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		_mailAddress = mailAddress;
	}

	public String getInternetaddress() {
		return _internetAddress;
	}

	public void setInternetaddress(String internetAddress) {
		_internetAddress = internetAddress;
	}

	public void setDomain(String domain) {
		_domain = domain;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getForm() {
		return _form;
	}

	public void setForm(String form) {
		_form = form;
	}

	public List getDIPNames() {
		return _dipNames;
	}

	public void setDIPNames(List dipNames) {
		_dipNames = dipNames;
	}

	public void setTypeDownAttriStatus(boolean status) {
		_typeDownAttriStatus = status;
	}

	public void setCommonNameOnly(boolean commonNameOnly) {
		_commonNameOnly = commonNameOnly;
	}

	/**
	 * Null until set; the popup's right arrow treats a null list like an empty one and opens no
	 * side window.
	 */
	public List getOtherEmails() {
		return _otherEmails;
	}

	public void setOtherEmails(List otherEmails) {
		_otherEmails = otherEmails;
	}
}
