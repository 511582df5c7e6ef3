/*
 * Stand-in for the client's search bar plug-in: its labels and its one search bar.
 */
package com.ibm.rcp.search.ui.internal;

import com.ibm.rcp.search.ui.internal.bar.SearchBarContribution;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SearchPlugin {
	private static final SearchPlugin plugin = new SearchPlugin();
	private final SearchBarContribution[] contributions = { new SearchBarContribution() };

	public static SearchPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		try {
			return ResourceBundle.getBundle("com.ibm.rcp.search.ui.internal.search").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public SearchBarContribution[] getSearchBarContributions() {
		return contributions;
	}
}
