package com.ibm.workplace.typeahead.ui;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.action.IContactAction;
import com.ibm.workplace.typeahead.services.IService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;

import org.eclipse.swt.graphics.Point;

/**
 * The typeahead popup. Methods that open, close or move in the popup run on the SWT thread;
 * setPosition, setNameFragment, isLocalLookupEmpty, getCurrentSelection,
 * getCurrentSelectionForSearch, getSearchText, setServiceQueryResults and directorySearchSelected
 * touch no widget and may run on any thread.
 */
public interface ITypeaheadWindowManager {

	/**
	 * Hands in the services of the address field's first lookup (their results in order), the
	 * service of the simple typeahead and the search bar, the text in front of the typed text on the
	 * "Search for ..." entry, the directory services of its side window and the actions of the
	 * context menu on a person.
	 */
	void setServices(ITypeaheadService[] lookupServices, ITypeaheadService localService, String expanderText,
			IService[] directoryServices, IContactAction[] contactActions);

	void setPosition(Point point, int height, int maxWidth);

	void setNameFragment(String text, boolean expanded, int type, String altLang, boolean flag, TypeaheadOptions options);

	boolean isLocalLookupEmpty();

	String getSearchText();

	void makePopUp(TypeaheadOptions options);

	void closePopUp();

	boolean isVisible();

	Object getCurrentSelection();

	Object getCurrentSelectionForSearch();

	void setCurrentSelectionForSearch(Object selection);

	void downArrowPressed();

	void upArrowPressed();

	void scrollDownPressed();

	void scrollUpPressed();

	boolean rightArrowPressed();

	void leftArrowPressed();

	void directorySearchSelected(Object selection);

	void setServiceQueryResults(ServiceQueryResult[] results, boolean flag);

	void showDirectorySearchResult();

	void onSelectNoResults();
}
