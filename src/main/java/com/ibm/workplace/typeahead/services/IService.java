package com.ibm.workplace.typeahead.services;

import com.ibm.workplace.typeahead.ITypeaheadService;

/**
 * An entry of the popup's list of directory services.
 */
public interface IService {

	ITypeaheadService getServiceInst();
}
