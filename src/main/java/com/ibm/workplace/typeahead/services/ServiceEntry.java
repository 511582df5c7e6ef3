package com.ibm.workplace.typeahead.services;

import com.ibm.workplace.typeahead.ITypeaheadService;

/**
 * A directory service as the popup lists it.
 */
public class ServiceEntry implements IService {
	private final ITypeaheadService _service;

	public ServiceEntry(ITypeaheadService service) {
		_service = service;
	}

	public ITypeaheadService getServiceInst() {
		return _service;
	}
}
