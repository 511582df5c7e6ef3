/*
 * Stand-in for the client's search bar: a search and the pretext are printed on standard output;
 * the selected scope comes from the system properties search.scope.mail (default true) and
 * search.scope.unid (the UNID of the selected application, default empty).
 */
package com.ibm.rcp.search.ui.internal.bar;

public class SearchBarContribution {

	public void doSearchForNativeSearchBar(String text) {
		System.out.println("search: " + text);
	}

	public static void setDelimPretext(String text) {
		System.out.println("pretext: " + text);
	}

	public boolean isMailScopeSelected() {
		return Boolean.parseBoolean(System.getProperty("search.scope.mail", "true"));
	}

	public String getSelectedApplicationUNID() {
		return System.getProperty("search.scope.unid", "");
	}
}
