package com.ibm.workplace.typeahead.ipc.provider;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * @see com.ibm.workplace.typeahead.ITypeaheadService
 * 
 */

public class DircatTypeaheadDataProvider implements ITypeaheadService {
	/**
	 * This text is what getServiceName reports for this service.
	 */
	private static final String SERVICE_NAME = "DircatTypeaheadDataProvider";
	/**
	 * Stays null until the first search creates it; package-private, so other classes in this
	 * package can read or replace it.
	 */
	TypeaheadDataProvider _dataProvider = null;

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Returns the directory catalog results for the query, creating the data provider on first use.
	 */

	@Override
	public ServiceQueryResult[] search(String query, int searchType,
			String altLang, TypeaheadOptions options) {
		if (_dataProvider == null) {
			_dataProvider = new TypeaheadDataProvider();
		}
		// The options are passed unchanged to getDircatData.
		return _dataProvider.getDircatData(query, searchType, altLang, options);
	}

}
