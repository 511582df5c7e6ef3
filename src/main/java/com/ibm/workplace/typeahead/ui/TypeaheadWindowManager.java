/*
 * The typeahead popup. setNameFragment runs the lookup services and stores the entries with an
 * optional "Search for ..." entry at the end. makePopUp then draws them in a borderless top-level
 * shell under the text field. Arrow and scroll keys move a clamped selection, and the right arrow
 * opens a child shell beside the popup for a person's other addresses or the directory services. A
 * directory search goes from directorySearchSelected, through the subclass and
 * setServiceQueryResults, to showDirectorySearchResult. The entry lists and selection indexes are
 * shared state, so methods that touch no widget may run off the SWT thread.
 */
package com.ibm.workplace.typeahead.ui;

import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.action.IContactAction;
import com.ibm.workplace.typeahead.people.IEmail;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.IService;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.strings.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The typeahead popup: a list of the entries for the typed text under the text field, and a side
 * window beside it with a person's other e-mail addresses or the directory services. It is built
 * on the SWT thread; subclasses act on the final selection and the side window's state.
 */
public abstract class TypeaheadWindowManager implements ITypeaheadWindowManager {
	/**
	 * Captured at construction; Display.getCurrent returns null on a thread that is not a UI
	 * thread, so the manager must be created on the SWT thread.
	 */
	private final Display _display = Display.getCurrent();

	/**
	 * Empty until setServices, so a lookup before it finds nothing and the popup offers no side
	 * window or contact menu.
	 */
	private ITypeaheadService[] _lookupServices = new ITypeaheadService[0];
	private ITypeaheadService _localService = null;
	private String _expanderText = "";
	private IService[] _directoryServices = new IService[0];
	private IContactAction[] _contactActions = new IContactAction[0];

	private Point _position = null;
	private int _height = 0;
	/**
	 * Zero or less leaves the popup at the table's natural width; see bounds.
	 */
	private int _maxWidth = -1;
	private String _searchText = "";
	private int _type = 1;
	private String _altLang = null;
	private TypeaheadOptions _options = new TypeaheadOptions();

	/**
	 * ServiceQueryResult entries, possibly followed by one ServiceExpander; _selected is an index
	 * into it, or -1 for none.
	 */
	private List<Object> _entries = new ArrayList<Object>();
	private int _selected = -1;
	private boolean _localLookupEmpty = true;
	/** The other e-mail addresses or the directory services in the side window, null when closed. */
	private List<Object> _sideEntries = null;
	private int _sideSelected = -1;
	/**
	 * Set by directorySearchSelected and returned by getCurrentSelection ahead of the popup entry
	 * until a new fragment or showDirectorySearchResult clears it.
	 */
	private Object _directorySelection = null;
	private Object _selectionForSearch = null;

	private Shell _shell = null;
	private Table _table = null;
	private Shell _sideShell = null;
	private Table _sideTable = null;

	protected abstract void handleFinalSelection(Object selection);

	protected abstract void searchRemotelyAndShowFinalResults(String namePart, int type, String altLang);

	protected abstract void onEmailWindowStateChange(boolean open, boolean active);

	protected abstract void onServiceWindowStateChange(boolean open, boolean active);

	/**
	 * The arrays are stored as given, not copied.
	 */
	public void setServices(ITypeaheadService[] lookupServices, ITypeaheadService localService, String expanderText,
			IService[] directoryServices, IContactAction[] contactActions) {
		_lookupServices = lookupServices;
		_localService = localService;
		_expanderText = expanderText;
		_directoryServices = directoryServices;
		_contactActions = contactActions;
	}

	public void setPosition(Point point, int height, int maxWidth) {
		_position = point;
		_height = height;
		_maxWidth = maxWidth;
	}

	public void setNameFragment(String text, boolean expanded, int type, String altLang, boolean flag,
			TypeaheadOptions options) {
		// Null text is treated as empty, so the expander text and the searches never see null.
		_searchText = text == null ? "" : text;
		_type = type;
		_altLang = altLang;
		_options = options;
		List<Object> entries = new ArrayList<Object>();
		// the simple typeahead and the search bar look up the local books alone
		ITypeaheadService[] services = _lookupServices;
		// Example: with two lookup services returning 2 and 0 results and the expander allowed,
		// the entries are the two results followed by the expander; with no results, only the
		// expander remains.
		if (options.isSimpleTypeahead() || options.isNativeSearchBar())
			services = new ITypeaheadService[] { _localService };
		for (ITypeaheadService service : services)
			addResults(entries, service.search(_searchText, type, altLang, options));
		// Measured before the expander is added, so it reports whether the lookups alone found
		// anything.
		_localLookupEmpty = entries.isEmpty();
		if (!options.isExcludeSearchInDir() && !options.isNativeSearchBar())
			entries.add(new ServiceExpander(_expanderText + _searchText));
		_entries = entries;
		// A new fragment drops any side list and pending directory choice.
		_sideEntries = null;
		_directorySelection = null;
		// The first entry is selected only if the options ask for it and there is one; otherwise
		// the selection is -1.
		select(options.isInitialSelection() && !entries.isEmpty() ? 0 : -1);
	}

	public boolean isLocalLookupEmpty() {
		return _localLookupEmpty;
	}

	public String getSearchText() {
		return _searchText;
	}

	public void makePopUp(TypeaheadOptions options) {
		_options = options;
		// An empty list closes the popup rather than showing an empty shell.
		if (_entries.isEmpty()) {
			closePopUp();
			return;
		}
		// The shell is reused while it is alive; only a first call, or one after closePopUp,
		// builds the shell, table and contact menu.
		if (_shell == null || _shell.isDisposed()) {
			_shell = new Shell(_display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
			_table = createTable(_shell, false);
			addContactMenu();
		}
		fill(_table, _entries, _selected);
		// Placed just under the field: position (100, 200) with height 20 puts the popup at (100,
		// 220).
		Point location = _position == null ? new Point(0, 0) : new Point(_position.x, _position.y + _height);
		_shell.setBounds(bounds(_table, location, _entries.size()));
		_shell.setVisible(true);
	}

	public void closePopUp() {
		closeSideWindow();
		if (_shell != null && !_shell.isDisposed())
			_shell.dispose();
		_shell = null;
	}

	public boolean isVisible() {
		return _shell != null && !_shell.isDisposed() && _shell.isVisible();
	}

	/**
	 * Order of preference: the side window's selected entry, then a pending directory choice, then
	 * the popup entry, where a person result is unwrapped to its IPerson.
	 */
	public Object getCurrentSelection() {
		List<Object> side = _sideEntries;
		if (side != null && _sideSelected >= 0 && _sideSelected < side.size())
			return side.get(_sideSelected);
		if (_directorySelection != null)
			return _directorySelection;
		// Read into locals once, so the bounds check and the get use the same list and index even
		// if another thread replaces the fields meanwhile.
		List<Object> entries = _entries;
		int selected = _selected;
		if (selected < 0 || selected >= entries.size())
			return null;
		Object entry = entries.get(selected);
		if (entry instanceof ServiceQueryResult && ((ServiceQueryResult) entry).getData() instanceof IPerson)
			return ((ServiceQueryResult) entry).getData();
		return entry;
	}

	public Object getCurrentSelectionForSearch() {
		return _selectionForSearch;
	}

	public void setCurrentSelectionForSearch(Object selection) {
		_selectionForSearch = selection;
	}

	public void downArrowPressed() {
		move(1);
	}

	public void upArrowPressed() {
		move(-1);
	}

	/**
	 * Scrolling moves by one page of maxLines, clamped by move: with 25 entries and maxLines 10,
	 * the selection goes from 3 to 13, and from 20 to 24.
	 */
	public void scrollDownPressed() {
		move(_options.getMaxLines());
	}

	public void scrollUpPressed() {
		move(-_options.getMaxLines());
	}

	/**
	 * Returns true only when it opened a side window, and false while one is already open or the
	 * popup is hidden. The person's list is copied so the side window never shares it.
	 */
	public boolean rightArrowPressed() {
		if (_sideEntries != null || !isVisible())
			return false;
		Object selection = getCurrentSelection();
		if (selection instanceof IPerson && ((IPerson) selection).getOtherEmails() != null
				&& !((IPerson) selection).getOtherEmails().isEmpty()) {
			openSideWindow(new ArrayList<Object>(((IPerson) selection).getOtherEmails()));
			onEmailWindowStateChange(true, true);
			return true;
		}
		if (selection instanceof ServiceExpander && _directoryServices.length > 0) {
			openSideWindow(new ArrayList<Object>(Arrays.asList(_directoryServices)));
			onServiceWindowStateChange(true, true);
			return true;
		}
		return false;
	}

	public void leftArrowPressed() {
		if (_sideEntries == null)
			return;
		// The kind is taken before closeSideWindow, which clears the side list. Side windows open
		// only with at least one entry, so an e-mail window always reports as one.
		boolean emails = !_sideEntries.isEmpty() && _sideEntries.get(0) instanceof IEmail;
		closeSideWindow();
		if (emails)
			onEmailWindowStateChange(false, false);
		else
			onServiceWindowStateChange(false, false);
	}

	/**
	 * Remembers the chosen directory service, then has the subclass search it for the text, type
	 * and language of the last fragment.
	 */
	public void directorySearchSelected(Object selection) {
		_directorySelection = selection;
		searchRemotelyAndShowFinalResults(_searchText, _type, _altLang);
	}

	/**
	 * Replaces the entries without touching widgets, and selects the first result or none; null
	 * results and null elements are dropped.
	 */
	public void setServiceQueryResults(ServiceQueryResult[] results, boolean flag) {
		List<Object> entries = new ArrayList<Object>();
		addResults(entries, results);
		_entries = entries;
		_selected = entries.isEmpty() ? -1 : 0;
	}

	public void showDirectorySearchResult() {
		closeSideWindow();
		_directorySelection = null;
		// The no-results entry keeps the popup open, since makePopUp closes it on an empty list.
		if (_entries.isEmpty())
			_entries.add(new ServiceQueryResult(Messages.noResults));
		makePopUp(_options);
		// Re-applies the selection after the table is refilled. For the search bar, this also
		// updates the selection kept for the search.
		select(_selected);
	}

	/**
	 * A null array adds nothing, and null elements are skipped.
	 */
	private static void addResults(List<Object> entries, ServiceQueryResult[] results) {
		for (int i = 0; results != null && i < results.length; i++)
			if (results[i] != null)
				entries.add(results[i]);
	}

	private void select(int index) {
		_selected = index;
		if (_table != null && !_table.isDisposed())
			showSelection(_table, index);
		// The search bar keeps its own copy of the current selection in step with each selection
		// change.
		if (_options.isNativeSearchBar())
			_selectionForSearch = getCurrentSelection();
	}

	// Moves the selection of the side window when it is open, else of the popup, stopping at the ends
	private void move(int by) {
		List<Object> entries = _sideEntries != null ? _sideEntries : _entries;
		int current = _sideEntries != null ? _sideSelected : _selected;
		if (entries.isEmpty())
			return;
		// Clamped to the list: with 5 entries, moving up from -1 gives 0 and moving down from 4
		// stays at 4.
		int next = Math.max(0, Math.min(entries.size() - 1, current + by));
		if (_sideEntries != null) {
			_sideSelected = next;
			showSelection(_sideTable, next);
		} else
			select(next);
	}

	/**
	 * Needs a live popup shell. The side shell is its child, so disposing the popup also disposes
	 * it. It is placed at the popup's right edge: a popup at (100, 220) that is 300 wide puts it
	 * at (400, 220).
	 */
	private void openSideWindow(List<Object> entries) {
		_sideEntries = entries;
		_sideSelected = 0;
		_sideShell = new Shell(_shell, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		_sideTable = createTable(_sideShell, true);
		fill(_sideTable, entries, 0);
		Rectangle popup = _shell.getBounds();
		_sideShell.setBounds(bounds(_sideTable, new Point(popup.x + popup.width, popup.y), entries.size()));
		_sideShell.setVisible(true);
	}

	/**
	 * Without a side shell, this only resets the side list and index.
	 */
	private void closeSideWindow() {
		_sideEntries = null;
		_sideSelected = -1;
		if (_sideShell != null && !_sideShell.isDisposed())
			_sideShell.dispose();
		_sideShell = null;
	}

	/**
	 * Two columns: the entry's text and a second value, such as a display id or an address label;
	 * see columns.
	 */
	private Table createTable(Shell shell, final boolean side) {
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		final Table table = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (side)
					_sideSelected = table.getSelectionIndex();
				else
					select(table.getSelectionIndex());
			}
		});
		// a double-click picks the entry as listed
		table.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				// The event may carry no item, in which case the table's current selection is
				// used.
				int index = e.item == null ? table.getSelectionIndex() : table.indexOf((TableItem) e.item);
				List<Object> entries = side ? _sideEntries : _entries;
				if (entries == null || index < 0 || index >= entries.size())
					return;
				if (side)
					_sideSelected = index;
				else
					select(index);
				// The entry is passed as stored in the list, so a person arrives as its
				// ServiceQueryResult, not the IPerson that getCurrentSelection returns.
				handleFinalSelection(entries.get(index));
			}
		});
		return table;
	}

	// The context menu on a person lists the contact actions
	private void addContactMenu() {
		final Menu menu = new Menu(_table);
		final IPerson[] person = new IPerson[1];
		_table.setMenu(menu);
		_table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event e) {
				// Menu-detect coordinates are in display terms, so they are converted to the
				// table's own before looking up the row.
				TableItem item = _table.getItem(_table.toControl(e.x, e.y));
				int index = item == null ? -1 : _table.indexOf(item);
				Object entry = index < 0 ? null : _entries.get(index);
				person[0] = entry instanceof ServiceQueryResult && ((ServiceQueryResult) entry).getData() instanceof IPerson
						? (IPerson) ((ServiceQueryResult) entry).getData() : null;
				// Cancels the menu unless the row holds a person and there are actions; when the
				// menu does open, the row becomes the selection.
				e.doit = person[0] != null && _contactActions.length > 0;
				if (e.doit)
					select(index);
			}
		});
		menu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event e) {
				// Items are rebuilt on each showing, and each binds the person found when the menu
				// opened.
				for (MenuItem item : menu.getItems())
					item.dispose();
				for (final IContactAction action : _contactActions) {
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(action.getText());
					final IPerson chosen = person[0];
					item.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event ev) {
							action.setPerson(chosen);
							action.run();
						}
					});
				}
			}
		});
	}

	private static void fill(Table table, List<Object> entries, int selected) {
		table.removeAll();
		for (Object entry : entries) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(columns(entry));
		}
		for (TableColumn column : table.getColumns())
			column.pack();
		showSelection(table, selected);
	}

	private static void showSelection(Table table, int index) {
		// An index outside the rows, including -1, clears the table's selection.
		if (index < 0 || index >= table.getItemCount()) {
			table.deselectAll();
			return;
		}
		table.setSelection(index);
		table.showSelection();
	}

	/**
	 * Texts for the two columns of each kind of entry; null strings become empty, and any other
	 * object shows as its string value.
	 */
	private static String[] columns(Object entry) {
		if (entry instanceof ServiceQueryResult) {
			ServiceQueryResult result = (ServiceQueryResult) entry;
			if (result.getData() instanceof IPerson) {
				IPerson person = (IPerson) result.getData();
				return new String[] { text(person.getDisplayName()), text(person.getDisplayId()) };
			}
			return new String[] { text(result.getResult()), "" };
		}
		if (entry instanceof ServiceExpander)
			return new String[] { ((ServiceExpander) entry).getText(), "" };
		if (entry instanceof IEmail)
			return new String[] { text(((IEmail) entry).getEmail()), text(((IEmail) entry).getLabel()) };
		if (entry instanceof IService)
			return new String[] { text(((IService) entry).getServiceInst().getServiceName()), "" };
		return new String[] { String.valueOf(entry), "" };
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}

	private Rectangle bounds(Table table, Point location, int rows) {
		// Height fits between 1 and maxLines rows: with item height 18, border 1 and maxLines 10,
		// 3 entries give 56, 25 entries give 182, and 0 entries still give one row (20).
		int lines = Math.max(1, Math.min(rows, _options.getMaxLines()));
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = _maxWidth > 0 ? Math.min(size.x, _maxWidth) : size.x;
		int height = table.getItemHeight() * lines + table.getBorderWidth() * 2;
		return new Rectangle(location.x, location.y, width, height);
	}
}
