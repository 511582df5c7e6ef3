package com.ibm.workplace.typeahead.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Localised strings: when the class loads, NLS fills each public static String field from the
 * entry of the same name in the messages bundle.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.workplace.typeahead.strings.messages"; //$NON-NLS-1$

	public static String searchForSingular;
	public static String searchForSingularLocalServices;
	public static String deletecontactDialogTitle;
	public static String deleteMyContactDialogReminder;
	public static String deleteRecentContactDialogReminder;
	public static String deletecontactMenu;
	public static String hideInTypeaheadDialogReminder;
	public static String hideInTypehead;
	/**
	 * The popup's single entry when a directory search returns nothing.
	 */
	public static String noResults;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
