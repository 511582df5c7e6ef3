package com.ibm.workplace.typeahead.ipc;

/**
 * Pairs a type string with a payload. IPCEventQueue compares types case-insensitively, and
 * TypeaheadQueueController dispatches on both the type and the payload class.
 */
class Event {
	
	/**
	 * Type of this event
	 */
	private String _type = null;
	/**
	 * Data associated with this event
	 */
	private Object _data = null;
	
	/**
	 * Constructor
	 * @param type type of this event
	 * @param data data associated with this event
	 */
	public Event (String type , Object data) {
		_type = type;
		_data = data;
	}

	/**
	 * return the data object
	 * @return data of this event
	 */
	public Object getData() {
		return _data;
	}

	/**
	 * set the data object of this event
	 * @param data data object
	 */
	public void setData(Object data) {
		_data = data;
	}

	/**
	 * Return the type of this event
	 * @return event type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Set the type of this event
	 * @param type event type
	 */
	public void setType(String type) {
		_type = type;
	}
}
