package com.ibm.workplace.typeahead.ipc.provider;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * @see com.ibm.workplace.typeahead.ITypeaheadService
 * 
 */

public class LocalTypeaheadDataProvider implements ITypeaheadService {
	private static final String SERVICE_NAME = "LocalTypeaheadDataProvider";
	TypeaheadDataProvider _dataProvider = null;
	/**
	 * Serves only search type 4. It is created on the first search alongside the general provider.
	 */
	SearchBarTypeAheadDataProvider _sDataProvider;

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Returns the local results for the query, creating the data providers on first use.
	 */

	@Override
	public ServiceQueryResult[] search(String query, int searchType, String altLang, TypeaheadOptions options) {
		// Both providers are created on the first search, even though each call uses only one of
		// them.
		if (_dataProvider == null) {
			_dataProvider = new TypeaheadDataProvider();
		}
		if (_sDataProvider == null) {
			_sDataProvider = new SearchBarTypeAheadDataProvider();
		}
		// Any value other than exactly 4, including negative or unknown types, goes to the general
		// provider.
		if (searchType == 4) {
			// Search type 4 is served by the search bar provider.
			return _sDataProvider.getLocalData(query, searchType, altLang, options);
		} else {
			// All other search types use the general provider.
			return _dataProvider.getLocalData(query, searchType, altLang, options);

		}
	}
}
