package com.ibm.workplace.typeahead;

import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

/**
 * A lookup service of the typeahead: finds the entries for a typed fragment.
 */
public interface ITypeaheadService {

	ServiceQueryResult[] search(String query, int searchType, String altLang, TypeaheadOptions options);

	String getServiceName();
}
