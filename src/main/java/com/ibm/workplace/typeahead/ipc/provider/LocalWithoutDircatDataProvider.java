/*
 * Answers typeahead searches by handing each query to a TypeaheadDataProvider, created lazily, and
 * asking it for local results that leave out directory catalog data.
 */
package com.ibm.workplace.typeahead.ipc.provider;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * @see com.ibm.workplace.typeahead.ITypeaheadService
 * 
 */

public class LocalWithoutDircatDataProvider implements ITypeaheadService {
	private static final String SERVICE_NAME = "LocalWithoutDircatDataProvider";
	TypeaheadDataProvider _dataProvider = null;

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Returns the local results without directory catalog data, creating the data provider on first use.
	 */

	@Override
	public ServiceQueryResult[] search(String query, int searchType,
			String altLang, TypeaheadOptions options) {
		// The provider is built on the first search and then reused, so every later search goes
		// through the same instance.
		if (_dataProvider == null) {
			_dataProvider = new TypeaheadDataProvider();
		}
		return _dataProvider.getLocalwithoutDircatData(query, searchType, altLang, options);
	}

}
