package com.ibm.workplace.typeahead.ui;

/**
 * How a typeahead looks and looks up. A new instance is the ordinary typeahead: initial selection
 * on, the directory search offered, groups listed, not simple, not the search bar, sort type "1".
 */
public class TypeaheadOptions {
	private static final String[] SUFFIXES = { "Jr.", "Sr.", "Jr", "Sr", "II", "III", "IV" };
	private static final String[] LAST_NAME_PREFIXES = { "van", "von", "de", "der", "du" };

	private boolean _commonNameOnly = false;
	private boolean _excludeAwarenessIcon = false;
	private boolean _excludeGroupsInList = false;
	private boolean _excludeSearchInDir = false;
	private boolean _initialSelection = true;
	private boolean _drawEmptyList = true;
	private boolean _simpleTypeahead = false;
	private boolean _nativeSearchBar = false;
	private int _maxLines = 10;
	private String _sortNameType = "1";

	/** Name suffixes that stay after the last name when a name is sorted. */
	public static String[] getSuffixList() {
		return SUFFIXES;
	}

	/** Last-name prefixes that join the last name when a name is sorted. */
	public static String[] getExpPreLast() {
		return LAST_NAME_PREFIXES;
	}

	public boolean isCommonNameOnly() {
		return _commonNameOnly;
	}

	public void setCommonNameOnly(boolean commonNameOnly) {
		_commonNameOnly = commonNameOnly;
	}

	public void setExcludeAwarenessIcon(boolean excludeAwarenessIcon) {
		_excludeAwarenessIcon = excludeAwarenessIcon;
	}

	public boolean isExcludeGroupsInList() {
		return _excludeGroupsInList;
	}

	public void setExcludeGroupsInList(boolean excludeGroupsInList) {
		_excludeGroupsInList = excludeGroupsInList;
	}

	public boolean isExcludeSearchInDir() {
		return _excludeSearchInDir;
	}

	public void setExcludeSearchInDir(boolean excludeSearchInDir) {
		_excludeSearchInDir = excludeSearchInDir;
	}

	public boolean isInitialSelection() {
		return _initialSelection;
	}

	public void setInitialSelection(boolean initialSelection) {
		_initialSelection = initialSelection;
	}

	public void setDrawEmptyList(boolean drawEmptyList) {
		_drawEmptyList = drawEmptyList;
	}

	public boolean isSimpleTypeahead() {
		return _simpleTypeahead;
	}

	public void setSimpleTypeahead(boolean simpleTypeahead) {
		_simpleTypeahead = simpleTypeahead;
	}

	public boolean isNativeSearchBar() {
		return _nativeSearchBar;
	}

	public void setNativeSearchBar(boolean nativeSearchBar) {
		_nativeSearchBar = nativeSearchBar;
	}

	public int getMaxLines() {
		return _maxLines;
	}

	public void setMaxLines(int maxLines) {
		_maxLines = maxLines;
	}

	public String getSortNameType() {
		return _sortNameType;
	}

	public void setOptionSortNameType(String sortNameType) {
		_sortNameType = sortNameType;
	}
}
