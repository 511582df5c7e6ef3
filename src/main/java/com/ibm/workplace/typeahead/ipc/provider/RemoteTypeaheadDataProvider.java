package com.ibm.workplace.typeahead.ipc.provider;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * @see com.ibm.workplace.typeahead.ITypeaheadService
 * 
 */

public class RemoteTypeaheadDataProvider implements ITypeaheadService {
	/**
	 * Unlike the other providers, this service reports a display name rather than its class name.
	 */
	private static final String SERVICE_NAME = "Domino Directory";
	TypeaheadDataProvider _dataProvider = null;

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Returns the remote directory results for the query, creating the data provider on first use.
	 */

	@Override
	public ServiceQueryResult[] search(String query, int searchType,
			String altLang, TypeaheadOptions options) {
		if (_dataProvider == null) {
			_dataProvider = new TypeaheadDataProvider();
		}
		// Only query, type and language are passed on; the options argument is not used by this
		// call.
		return _dataProvider.getRemoteData(query, searchType, altLang);
	}

}
