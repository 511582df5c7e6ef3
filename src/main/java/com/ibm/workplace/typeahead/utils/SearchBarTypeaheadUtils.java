package com.ibm.workplace.typeahead.utils;

import com.ibm.rcp.search.ui.internal.SearchPlugin;

/**
 * Asks the client's search bar which scope is selected.
 */
public class SearchBarTypeaheadUtils {

	public static boolean isMailScope() {
		return SearchPlugin.getDefault().getSearchBarContributions()[0].isMailScopeSelected();
	}

	public static String getApplicationUNIDforSelectedScope() {
		return SearchPlugin.getDefault().getSearchBarContributions()[0].getSelectedApplicationUNID();
	}
}
