package com.ibm.workplace.typeahead.services;

/**
 * One entry found by a lookup service: its text, its kind and, for a person, the person; a subject
 * term carries its text. Only the no-results entry carries no data.
 */
public class ServiceQueryResult {

	public enum TYPE {
		PEOPLE, SUBJECT
	}

	private final String _result;
	private final TYPE _type;
	private Object _data = null;

	public ServiceQueryResult(String result) {
		this(result, TYPE.PEOPLE);
	}

	public ServiceQueryResult(String result, TYPE type) {
		_result = result;
		_type = type;
		if (type == TYPE.SUBJECT)
			_data = result;
	}

	public String getResult() {
		return _result;
	}

	public TYPE getType() {
		return _type;
	}

	public Object getData() {
		return _data;
	}

	public void setData(Object data) {
		_data = data;
	}
}
