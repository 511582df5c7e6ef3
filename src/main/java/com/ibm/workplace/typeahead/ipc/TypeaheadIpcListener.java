/*
 * Bridges typeahead IPC messages from a native client to an SWT popup, and answers with XML
 * requests. handleEvent chooses the option set from the event type (4141, 41 or 6141), parses the
 * byte payload and queues a matching IPCEventQueue event. The package-private handle methods drive
 * the TypeaheadWindowManager and post replies through the dispatcher service: name selections,
 * current selections, search, dismiss and closed requests. Popup work runs through
 * Display.syncExec. The _typeaheadOptions and _typeaheadType left by the latest event decide how
 * each later reply is built and stamped, and the controller's own callbacks feed selections back
 * into the same queue.
 */
package com.ibm.workplace.typeahead.ipc;

import com.ibm.rcp.search.ui.internal.SearchPlugin;
import com.ibm.rcp.search.ui.internal.bar.SearchBarContribution;
import com.ibm.workplace.dip.ipc.DipIpcUpdate;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.typeahead.ITypeaheadService;
import com.ibm.workplace.typeahead.action.IContactAction;
import com.ibm.workplace.typeahead.ipc.action.DeleteContactAction;
import com.ibm.workplace.typeahead.ipc.action.HideContactAction;
import com.ibm.workplace.typeahead.ipc.provider.DircatTypeaheadDataProvider;
import com.ibm.workplace.typeahead.ipc.provider.LocalTypeaheadDataProvider;
import com.ibm.workplace.typeahead.ipc.provider.LocalWithoutDircatDataProvider;
import com.ibm.workplace.typeahead.ipc.provider.RemoteSearchData;
import com.ibm.workplace.typeahead.ipc.provider.RemoteTypeaheadDataProvider;
import com.ibm.workplace.typeahead.ipc.xml.TypeaheadMessageReader;
import com.ibm.workplace.typeahead.ipc.xml.XMLClosedRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLCurrentSelectionRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLDismissRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLNameSelectedRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLNameSelectedRequestForSearch;
import com.ibm.workplace.typeahead.ipc.xml.XMLNoResultsRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLRightArrowRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLSearchRequest;
import com.ibm.workplace.typeahead.ipc.xml.XMLSideWindowStateRequest;
import com.ibm.workplace.typeahead.people.IEmail;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.people.Person;
import com.ibm.workplace.typeahead.services.IService;
import com.ibm.workplace.typeahead.services.ServiceEntry;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.strings.Messages;
import com.ibm.workplace.typeahead.ui.ITypeaheadWindowManager;
import com.ibm.workplace.typeahead.ui.ServiceExpander;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;
import com.ibm.workplace.typeahead.ui.TypeaheadWindowManager;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TypeaheadIpcListener implements IpcListener {
	/**
	 * Set by the constructor, so it holds the most recently built listener, and it is null before
	 * any is built. handleRemoteSearchAndShowResults goes through this field rather than through
	 * this.
	 */
	public static TypeaheadIpcListener _instance;
	private ITypeaheadWindowManager _controller = null;
	/**
	 * Copied from the controller inside syncExec in handleRetrieveEvent. Later in the same call it
	 * is read off the UI thread and cleared again when the popup is closed.
	 */
	private boolean _isVisible = false;
	private IPCEventQueue _queue = null;
	DipUpdateListener _dipUpdateListener = null;
	/**
	 * This is a field rather than a local because the anonymous Runnable in handleRightArrowEvent
	 * must assign it. It is reset before each use.
	 */
	boolean _postRightArrow = false;
	/**
	 * Created lazily, and only used when the server-first setting is off, as the fallback
	 * directory lookup in handleDirectorySearchEvent.
	 */
	private RemoteTypeaheadDataProvider _remoteDefaultDominoProvider = null;
	/**
	 * Replaced by the event type on each accepted event, and copied into every outgoing XML
	 * request through setType, so replies name the typeahead kind that asked.
	 */
	private int _typeaheadType = 41;

	private TypeaheadOptions _typeaheadOptions = null;
	/**
	 * Row limit applied only to the simple typeahead (event type 4141) in setupSimpleTypeAhead.
	 */
	private final static int SIMPLETYPEAHEAD_MAX_LINES = 7;
	/**
	 * Created lazily, and only used when the server-first setting is on: the fallback lookup is
	 * then the local books rather than the server.
	 */
	private LocalTypeaheadDataProvider _localDefaultDominoProvider = null;
	
	/**
	 * Passed as the width limit to every setPosition call made here.
	 */
	private int _maxWidth = -1;
    /**
     * Resource labels that prefix search-bar texts in postNameSelection, such as peopleString
     * followed by ": " and a display name.
     */
    private String peopleString = SearchPlugin.getResourceString("serach.people");
    private String subjectString = SearchPlugin.getResourceString("serach.subject");

	private boolean alreadyNativeSearchExecuted = false;
	/**
	 * The last object sent to the native search bar. postNameSelection compares by reference and
	 * skips a second search for the same object.
	 */
	private Object toSearchObj = null;

	
	/**
	 * Must run before any event is handled. It publishes _instance, creates the queue, registers
	 * the DIP update listener with DipIpcUpdate, and builds the controller synchronously on the
	 * display so _controller is set when the constructor returns.
	 */
	public TypeaheadIpcListener() {
		_instance = this;
		_queue = new IPCEventQueue();

		_dipUpdateListener = DipUpdateListener.getInstance();

		_typeaheadOptions = new TypeaheadOptions();

		DipIpcUpdate.getInstance().addDipUpdateListener(_dipUpdateListener);
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller = new TypeaheadWindowManager() {
					// Final choices from the popup do not post directly; they become queued
					// events. A result wrapping an IPerson is queued as that person, a result with
					// null data is queued as NO_RESULTS_EVENT, and anything else is queued as
					// given.
					protected void handleFinalSelection(Object selection) {
						IPerson dominoPerson = null;
						Object select = null;
						if(selection instanceof ServiceQueryResult) {
							 Object data = ((ServiceQueryResult)selection).getData();
							 
							// use the person behind the result when there is one
							if (data instanceof IPerson) {
								dominoPerson = (IPerson) data;
								select = dominoPerson;
							} else
								select = selection;
						} else
							select = selection;
							
						// a result without data stands for "no results"
						if (selection instanceof ServiceQueryResult) {
							ServiceQueryResult qr = (ServiceQueryResult) selection;						
							if(qr.getData() == null) {
								TypeaheadIpcListener.this._queue.addEvent(IPCEventQueue.NO_RESULTS_EVENT, qr);							
							} else {
								TypeaheadIpcListener.this._queue.addEvent(IPCEventQueue.SELECTION_EVENT, select);
							}
						} else {
							TypeaheadIpcListener.this._queue.addEvent(IPCEventQueue.SELECTION_EVENT, select);
						}
					}

					// The count argument is forwarded as the search type. The search itself is
					// only queued, as a REMOTE_SEARCH_EVENT.
					protected void searchRemotelyAndShowFinalResults(String namePart, int count, String request) {
						TypeaheadIpcListener.this.handleRemoteSearchAndShowResults(namePart, count, request);
					}
					
					// Both side-window callbacks post the same SideWindowStateRequest, so the
					// client cannot tell the email window from the service window.
					protected void onEmailWindowStateChange(boolean open, boolean active) {
						TypeaheadIpcListener.this.handleEmailWindowStateChange(open, active);
					}
					
                    protected void onServiceWindowStateChange(boolean open, boolean active) {
                    	TypeaheadIpcListener.this.handleServiceWindowStateChange(open, active);
                    	
                    }
                    
                    @Override
                    public void onSelectNoResults() {
                    	 // Reached from handleNoResultsEvent as well, which calls
                    	 // onSelectNoResults on the controller.
                    	 TypeaheadIpcListener.this.postNoResults();
                    }
				};
				// The address field's first lookup follows the settings, as handleDirectorySearchEvent
				// does. The simple typeahead and the search bar always look up the local books.
				ITypeaheadService[] firstLookup = null;
				// The expander label must agree with postCurrentSelection, which picks the same
				// Messages prefix from the same showServerFirst setting.
				String expanderText = Messages.searchForSingular;
				if (Activator.showDircatFirst()) {
					// the directory catalogs, then the personal address book
					firstLookup = new ITypeaheadService[] { new DircatTypeaheadDataProvider(), new LocalWithoutDircatDataProvider() };
				} else if (Activator.showServerFirst()) {
					// the server's directory; "Search for" then searches the local books
					firstLookup = new ITypeaheadService[] { new RemoteTypeaheadDataProvider() };
					expanderText = Messages.searchForSingularLocalServices;
				} else {
					firstLookup = new ITypeaheadService[] { new LocalTypeaheadDataProvider() };
				}
				// Each ServiceEntry wraps its own new provider instance, separate from those
				// placed in firstLookup. The DeleteContactAction and HideContactAction instances
				// are supplied here once for the controller.
				_controller.setServices(firstLookup, new LocalTypeaheadDataProvider(), expanderText,
						new IService[] { new ServiceEntry(new LocalTypeaheadDataProvider()), new ServiceEntry(new RemoteTypeaheadDataProvider()),
								new ServiceEntry(new DircatTypeaheadDataProvider()), new ServiceEntry(new LocalWithoutDircatDataProvider()) },
						new IContactAction[] { new DeleteContactAction(), new HideContactAction() });
			}
		});
	}

	public static TypeaheadIpcListener getInstance() {
		return _instance;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.workplace.notes.ipc.listener.IpcListener#handleEvent(com.ibm.workplace.notes.ipc.listener.IpcEvent)
	 */
	public void handleEvent(final IpcEvent event) {
		// The type check comes first: any type other than 4141, 41 or 6141 returns before options
		// or _typeaheadType change.
		Object data = event.data;

		// update simple/search typeahead options based on the event type
		if (event.type == 4141) {
			setupSimpleTypeAhead(true);			
		} else if (event.type == 41) {
			setupSimpleTypeAhead(false);
		} else if (event.type == 6141) {
			setupSearchBarTypeAhead();
		} else {
			return;
		}
		
		this._typeaheadType = event.type;
		
		// A payload that is not a byte array still changes the options and the type, but queues
		// nothing.
		if (data instanceof byte[]) {
			byte buffer[] = (byte[]) data;

			try {
				String eventName = "";
				TypeaheadMessageReader reader = new TypeaheadMessageReader(new ByteArrayInputStream(buffer));
				reader.Parse();
				eventName = reader.getEvent();

				if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
					TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: handling " + event);//$NON-NLS-1$
				}
				
				// the "sort by" option is read for simple typeahead only
				if (event.type == 4141) {
					if ((reader.getLastNameSorted() != null) && (reader.getLastNameSorted().length() > 0) && (_typeaheadOptions != null)) {
						switch (reader.getLastNameSorted().charAt(0)) {
						case '1':
							_typeaheadOptions.setOptionSortNameType("1");
							break;
						case '2':
							_typeaheadOptions.setOptionSortNameType("2");
							break;
						case '3':
							_typeaheadOptions.setOptionSortNameType("3");
							break;
						case '4':
							_typeaheadOptions.setOptionSortNameType("4");
							break;
						default:
							_typeaheadOptions.setOptionSortNameType("1");
						}
					}
				}					

				// A position message is queued as SEND_EVENT, the same as a send message.
				if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_POSITION.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.SEND_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_SEND.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.SEND_EVENT, reader);
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_DISMISS.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.DISMISS_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_RETRIEVE.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.RETRIEVE_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_DOWNARROW.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.DOWNARROW_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_SCROLLDOWN.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.SCROLLDOWN_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_UPARROW.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.UPARROW_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_SCROLLUP.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.SCROLLUP_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_RIGHTARROW.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.RIGHTARROW_EVENT, reader);					
				} else if (TypeaheadMessageReader.EVENTVAL_TYPEDOWN_LEFTARROW.equalsIgnoreCase(eventName)) {
					_queue.addEvent(IPCEventQueue.LEFTARROW_EVENT, reader);					
				} else {
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
						TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: unknown eventType: " + ("".equals(eventName) ? "<blank>" : eventName));
					}
				}
			} catch (ParserException pe) {
				if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE)) {
					TypeaheadIpcLogger.get().log(Level.SEVERE, Activator.getResourceString("error.typeahead.ipc.parse.event"), pe); //$NON-NLS-1$
				}
			} catch (final Exception e) {
				if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE)) {
					TypeaheadIpcLogger.get().log(Level.SEVERE, Activator.getResourceString("error.typeahead.ipc.event"), e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Queued rather than run directly, so the search is ordered after the events already waiting.
	 */
	public void performDirectorySearch(RemoteSearchData searchData) {
		_queue.addEvent(IPCEventQueue.REMOTE_SEARCH_EVENT, searchData);
	}

	/**
	 * A bare position update places the popup with a delimiter index of 0.
	 */
	void handlePositionEvent(final Point nextPoint) {
		_controller.setPosition(nextPoint, 0, _maxWidth);
	}

	/**
	 * Closes any open popup, then positions it and sets the fragment, which fills the local
	 * lookup. Because && binds tighter than ||, a ClosedRequest is posted only when the local
	 * lookup is empty and the fragment has an @ or the typeahead is simple. For example, "jo@"
	 * with no local match closes. Otherwise the popup opens and, outside the search bar, its
	 * current selection is posted.
	 */
	void handleSendEvent(final String namePart, final boolean expanded, final Point nextPoint, final int nameDelimIndex, final int type,  final String providerAndOptions) {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.closePopUp();
			}
		});
		_controller.setPosition(nextPoint, nameDelimIndex, _maxWidth);
		_controller.setNameFragment(namePart, expanded, type, providerAndOptions, false, _typeaheadOptions);

		if (_controller.isLocalLookupEmpty() && namePart.indexOf("@") != -1 || // an email address with no local match
		_controller.isLocalLookupEmpty() && _typeaheadOptions.isSimpleTypeahead() ) { // we don't perform remote lookups for simple typeaheads
				postClosed();
		} else {
			getDisplay().syncExec(new Runnable() {
				public void run() {
					_controller.makePopUp(_typeaheadOptions);
				}
			});
			if (!_typeaheadOptions.isNativeSearchBar()){
			    postCurrentSelection(_controller.getCurrentSelection());
			}
		}
	}

	public void handleDismissEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.closePopUp();
			}
		});
	}

	/*
	 * Lookup names
	 */
	public void handleRetrieveEvent(final String namePart, final boolean expanded, final boolean forceSelection, final int type, final Point nextPoint, final int nameDelimIndex, final String providerAndOptions) {
		
		// The search bar ignores every argument and takes the controller's stored search selection
		// instead.
		if (_typeaheadOptions.isNativeSearchBar()) {
			handleRetrieveEventForSearch();
			return;
		}
			
		if (_controller == null)
			return;

		// Visibility must be read on the UI thread. The later steps compare the text shown before
		// this event against namePart.
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_isVisible = _controller.isVisible();
			}
		});

		boolean nothingToDisplay = false;

		// An expanded request reuses a visible popup only when it already shows exactly namePart.
		// Otherwise the popup is closed and refilled, and nothingToDisplay follows whether the
		// local lookup came back empty. A non-expanded request, or a null namePart, leaves
		// nothingToDisplay false.
		if (expanded && namePart != null) {
			if (_isVisible && _controller.getSearchText().equals(namePart)) {
				nothingToDisplay = false;
			} else {
				nothingToDisplay = true;
				if (_isVisible) {
					getDisplay().syncExec(new Runnable() {
						public void run() {
							_controller.closePopUp();
						}
					});
					_isVisible = false;
				}
				_controller.setPosition(nextPoint, nameDelimIndex, _maxWidth);
				_controller.setNameFragment(namePart, expanded, type, providerAndOptions, false, _typeaheadOptions);

				if (_controller.isLocalLookupEmpty()) {
					nothingToDisplay = true;
				} else {
					nothingToDisplay = false;
				}
			}
		}

		/*
		 * If local results empty, go directly to the directory search.
		 */
		if (nothingToDisplay) {
			boolean emailLookup = false;
			if (namePart.indexOf("@") != -1) // an @ means an email lookup
				emailLookup = true;
			RemoteSearchData req = new RemoteSearchData(namePart, type, providerAndOptions);
			handleDirectorySearchEvent(req, emailLookup, true);

		} else {
			// The popup is opened here if it was hidden. processSelection gets the earlier
			// visibility as searchRemotely, so an expander starts a directory search only when the
			// popup already showed this text: a visible "jo" retrieved again as "jo" passes true.
			if (!_isVisible) {
				_controller.setPosition(nextPoint, nameDelimIndex, _maxWidth);
				getDisplay().syncExec(new Runnable() {
					public void run() {
						_controller.makePopUp(_typeaheadOptions);
					}
				});
			}
			processSelection(_controller.getCurrentSelection(), forceSelection, _isVisible);
		}
	}
	
	/**
	 * Handles a retrieve event for the native search bar.
	 */
	public void handleRetrieveEventForSearch() {
		// The selection is read before the popup closes, and it is then handled with
		// searchRemotely true.
		Object selection = _controller.getCurrentSelectionForSearch();		
		
        getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.closePopUp();
			}
		});

		processSelection(selection, false, true);		
	}

	/**
	 * Handles a chosen row in three ways. A row in simple mode, or a person, email or query
	 * result, closes the popup and is posted as a name. A service, or an expander chosen without
	 * forceSelection, posts a SearchRequest and marks it on the controller, but only when
	 * searchRemotely is true. A null selection in the search bar sends an empty
	 * NameSelectedRequest, and anything else sends a DismissRequest.
	 */
	void processSelection(Object selection, boolean forceSelection, boolean searchRemotely) {
		// for simple typeahead pass directy back the name 
		if (_typeaheadOptions.isSimpleTypeahead() || selection instanceof IPerson ||selection instanceof IEmail || 
				selection instanceof ServiceQueryResult) {
			
			getDisplay().syncExec(new Runnable() {
				public void run() {
					_controller.closePopUp();
				}
			});
			
			postNameSelection(selection);
		} else if (selection instanceof ServiceExpander && !forceSelection || selection instanceof IService) {
			if (searchRemotely) {
				postSearch();

				// set this Object with the _controller so we know which one is selected for the search
				_controller.directorySearchSelected(selection);
			}
		} else {
			if (_typeaheadOptions.isNativeSearchBar() && selection == null) {
				XMLNameSelectedRequestForSearch req = new XMLNameSelectedRequestForSearch();
				req.setType(_typeaheadType);
				req.setSelectedName("");
				req.setName("NameSelectedRequest");
				
				postMessage(req.toXML());

				// Clears the search bar's delimiter pretext after the empty selection has been
				// sent.
				SearchBarContribution.setDelimPretext("");				
			} else {
				postDismiss();
			}
		}
	}

	/**
	 * Each arrow and scroll handler moves the popup's selection on the UI thread, then posts the
	 * new current selection so the client tracks it.
	 */
	void handleDownArrowEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.downArrowPressed();
			}
		});
		postCurrentSelection(_controller.getCurrentSelection());
	}

	void handleScrollDownEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.scrollDownPressed();
			}
		});
		postCurrentSelection(_controller.getCurrentSelection());
	}

	void handleUpArrowEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.upArrowPressed();
			}
		});
		postCurrentSelection(_controller.getCurrentSelection());
	}

	void handleScrollUpEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.scrollUpPressed();
			}
		});
		postCurrentSelection(_controller.getCurrentSelection());
	}

	/**
	 * Posts a right-arrow request when the controller did not handle the key.
	 * 
	 * @param forceSelection
     */
	void handleRightArrowEvent(boolean forceSelection) {
		// Cleared first. The runnable sets it only when the controller reports that it did not use
		// the key.
		_postRightArrow = false;
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_postRightArrow = !_controller.rightArrowPressed();
			}
		});
		// An unused right arrow is passed back to the client only when forceSelection is set. The
		// current selection is posted in every case.
		if (forceSelection && _postRightArrow) {
			postRightArrow();
		}
		postCurrentSelection(_controller.getCurrentSelection());
	}

	void handleLeftArrowEvent() {
		getDisplay().syncExec(new Runnable() {
			public void run() {
				_controller.leftArrowPressed();
			}
		});
		postCurrentSelection(_controller.getCurrentSelection());
	}

	/*
	 * lookup people names ---------------------------------------------
	 */
	void handleDirectorySearchEvent(RemoteSearchData searchData, boolean emailLookup, boolean postSearch) {
		if (postSearch) {
			postSearch();
		}

		IService service = null;
		ServiceQueryResult[] results = null;
		Object selection = _controller.getCurrentSelection();
		if (selection instanceof IService) {
			service = (IService) selection;
			results = service.getServiceInst().search(searchData.getQuery(), searchData.getType(), searchData.getAltLang(),_typeaheadOptions);
		} else {		
			if (Activator.showServerFirst()) {
				if (_localDefaultDominoProvider == null) {
					_localDefaultDominoProvider = new LocalTypeaheadDataProvider();
				}
				results = _localDefaultDominoProvider.search(searchData.getQuery(), searchData.getType(), searchData.getAltLang(),_typeaheadOptions);
				
			} else {
				if (_remoteDefaultDominoProvider == null) {
					_remoteDefaultDominoProvider = new RemoteTypeaheadDataProvider();
				}
				results = _remoteDefaultDominoProvider.search(searchData.getQuery(), searchData.getType(), searchData.getAltLang(),_typeaheadOptions);
			}
		}

		// For an email lookup with no hits, the typed text is wrapped in a new Person and posted
		// as the chosen name, so the address passes through unchanged.
		if (emailLookup && (results.length <= 0)) {
			IPerson dominoPerson = new Person();
			dominoPerson.setDisplayName(searchData.getQuery());
			postNameSelection(dominoPerson);
		} else {
			// The results are shown on the UI thread. With exactly one result, the current
			// selection is processed with forceSelection true and searchRemotely false, so an
			// expander row dismisses and a service row starts no further search.
			_controller.setServiceQueryResults(results, false);
			getDisplay().syncExec(new Runnable() {
				public void run() {
					_controller.showDirectorySearchResult();
				}
			});

			// a single result is selected directly
			if (results.length == 1) {
				processSelection(_controller.getCurrentSelection(), true, false);
			}
		}
	}

	/**
	 * Forwards a no-results selection to the controller.
	 */
	void handleNoResultsEvent() {
		// The anonymous controller overrides onSelectNoResults to post a NoResultsRequest, so this
		// call ends in that request.
		_controller.onSelectNoResults();
	}

	/**
	 * Post name selection
	 * 
	 * @param toSearchObj
     */
	private void postNameSelection(Object toSearchObj) {
		// The name is a person's display name or an email address. Any other object, or null,
		// yields "".
		String namefull = null;

		// use the full name
		if (toSearchObj != null && toSearchObj instanceof IPerson) {
			namefull = ((IPerson) toSearchObj).getDisplayName();
		}
		else if (toSearchObj != null && toSearchObj instanceof IEmail) {
			namefull = ((IEmail) toSearchObj).getEmail();
		}
		
		if (namefull == null)
			namefull = ""; //$NON-NLS-1$
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: selection: " + namefull); //$NON-NLS-1$
		}
		
		
	    // In the search bar, a person becomes peopleString followed by ": " and the display name.
	    // A SUBJECT result whose text lacks both prefixes gets subjectString followed by ": ", and
	    // other results pass as they are. An email keeps its address.
	    if (_typeaheadOptions.isNativeSearchBar()) {
	        	if (toSearchObj != null && toSearchObj instanceof IPerson) {
					namefull = peopleString + ": " + ((IPerson) toSearchObj).getDisplayName();
				}			
				else if (toSearchObj != null && toSearchObj instanceof ServiceQueryResult) {
				    if ( !((ServiceQueryResult)toSearchObj).getResult().startsWith(peopleString + ":") && !((ServiceQueryResult)toSearchObj).getResult().startsWith(subjectString + ":") && ((ServiceQueryResult)toSearchObj).getType().equals(ServiceQueryResult.TYPE.SUBJECT))  {
				        namefull =  subjectString + ": " + ((ServiceQueryResult)toSearchObj).getResult();
				    } else {
       					namefull =  ((ServiceQueryResult)toSearchObj).getResult();
				        
				    }
					
				}
	        
	        if (namefull == null)
	            namefull = ""; //$NON-NLS-1$
	        
			final String searchText = namefull;
			SearchPlugin plugin = SearchPlugin.getDefault();
			final SearchBarContribution[] contributions = plugin.getSearchBarContributions();
			// The check is by reference and runs after the text is built. It stops the same object
			// from searching twice, while an equal but distinct object still searches.
			if (toSearchObj == this.toSearchObj) {
				return;
			}
			
			this.toSearchObj = toSearchObj;
			
	        // The search runs on the first search-bar contribution, on the UI thread. The
	        // controller's stored search selection is then cleared, so a later retrieve starts
	        // from null.
	        getDisplay().syncExec(new Runnable() {
				public void run() {
					contributions[0].doSearchForNativeSearchBar(searchText);					
					_controller.setCurrentSelectionForSearch(null);
				}
			});
	        
		} else {
			// Outside the search bar, the name goes back to the client as XML, stamped with the
			// current typeahead type.
			XMLNameSelectedRequest req = new XMLNameSelectedRequest();
			req.setType(_typeaheadType);
			req.setSelectedName(namefull);
			req.setName("NameSelectedRequest");
			
			postMessage(req.toXML());			
		}
	}

	private void postSearch() {
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postSearch"); //$NON-NLS-1$
		}
		XMLSearchRequest req = new XMLSearchRequest();
		req.setName("SearchRequest");
		req.setType(_typeaheadType);
		postMessage(req.toXML());
	}

	private void postDismiss() {
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postDismiss"); //$NON-NLS-1$
		}
		XMLDismissRequest req = new XMLDismissRequest();
		req.setName("DismissRequest");
		req.setType(_typeaheadType);		
		postMessage(req.toXML());
	}

	/**
	 * The string is null for any selection other than a person, expander or email, including null,
	 * and it is sent that way. An expander is described as the same prefix as its label followed
	 * by the popup's search text.
	 */
	private void postCurrentSelection(Object selection) {
		String string = null;
		if (selection instanceof IPerson) {
			IPerson dominoPerson = (IPerson) selection;
			if (dominoPerson != null) {
				string = dominoPerson.getDisplayName();
			}
			if (string == null) {
				string = ""; //$NON-NLS-1$
			}			
		} else if (selection instanceof ServiceExpander) {
			 if (Activator.showServerFirst()) { 
				 string =  Messages.searchForSingularLocalServices + _controller.getSearchText();
			 } else
				string = Messages.searchForSingular + _controller.getSearchText();
			
		} else if (selection instanceof IEmail) {
			IEmail email = (IEmail) selection;
			if (email != null) {
				string = email.getEmail();
			}
		}

		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: ACC: " + string); //$NON-NLS-1$
		}

		XMLCurrentSelectionRequest req = new XMLCurrentSelectionRequest();
		req.setCurrentSelection(string);
		req.setName("CurrentSelectionRequest");
		req.setType(_typeaheadType);		
		postMessage(req.toXML());
	}

	private void postClosed() {
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postClosed"); //$NON-NLS-1$
		}
		XMLClosedRequest req = new XMLClosedRequest();
		req.setName("ClosedRequest");
		req.setType(_typeaheadType);		
		postMessage(req.toXML());
	}

	private void postSideWindowState(boolean open, boolean active) {

		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postSideWindowState"); //$NON-NLS-1$
		}
		XMLSideWindowStateRequest req = new XMLSideWindowStateRequest();
		req.setOpen(open);
		req.setActive(active);
		req.setName("SideWindowStateRequest");
		req.setType(_typeaheadType);		
		postMessage(req.toXML());
	}

	private void postRightArrow() {
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postDismiss"); //$NON-NLS-1$
		}
		XMLRightArrowRequest req = new XMLRightArrowRequest();
		req.setName("RightArrowRequest");
		req.setType(_typeaheadType);		
		postMessage(req.toXML());
	}

	/**
	 * A null string is not dispatched but is still logged.
	 */
	private void postMessage(final String str) {
		if (str != null) {
			Activator.getDefault().getDispatcherService().postMessage(str);
		}
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: post: " + str); //$NON-NLS-1$
		}
	}

	/**
	 * On the UI thread this returns that thread's display, so a syncExec made from it runs at
	 * once. Other threads fall back to the default display.
	 */
	private Display getDisplay() {
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		DipIpcUpdate.getInstance().removeDipUpdateListener(_dipUpdateListener);
		_dipUpdateListener = null;

		super.finalize();
	}

	void handleRemoteSearchAndShowResults(String namePart, int type, String providerAndOptions) {
		// The search goes through the static instance and the queue rather than running here on
		// the caller's thread.
		RemoteSearchData searchData = new RemoteSearchData(namePart, type, providerAndOptions);
		getInstance().performDirectorySearch(searchData);
	}
	
	 void handleEmailWindowStateChange(boolean open, boolean active) {
		 postSideWindowState(open, active);
	 }
	 
    void handleServiceWindowStateChange(boolean open, boolean active) {
        postSideWindowState(open, active);
    }
    
    private void postNoResults() {
        if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
            TypeaheadIpcLogger.get().finest("TypeaheadIpcListener: postNoResults"); //$NON-NLS-1$
        }
        XMLNoResultsRequest req = new XMLNoResultsRequest();
        req.setName("NoResultsRequest");
        
		req.setType(_typeaheadType);		
        
        postMessage(req.toXML());
    }

	/**
	 * The simple setup mutates the current options, which keeps the earlier sort choice, and
	 * clears the search-bar flag left by a 6141 event. The other case discards every option, the
	 * sort choice included.
	 */
	private void setupSimpleTypeAhead(boolean simpleTypeahead) {
		// Setup Simple Typeahead and maximum lines
		if (simpleTypeahead) {
			_typeaheadOptions.setCommonNameOnly(true);
			_typeaheadOptions.setExcludeAwarenessIcon(true);
			_typeaheadOptions.setExcludeGroupsInList(true);
			_typeaheadOptions.setExcludeSearchInDir(true);
			_typeaheadOptions.setInitialSelection(false);
			_typeaheadOptions.setDrawEmptyList(false);
			_typeaheadOptions.setSimpleTypeahead(true);
			_typeaheadOptions.setMaxLines(SIMPLETYPEAHEAD_MAX_LINES);
			_typeaheadOptions.setNativeSearchBar(false);
			
		} else {
			// reset options
			_typeaheadOptions = new TypeaheadOptions();
		}
	}
	
	/**
	 * Starts from fresh defaults each time, so no simple-typeahead settings remain in search-bar
	 * mode.
	 */
	private void setupSearchBarTypeAhead() { 
		// reset options
		_typeaheadOptions = new TypeaheadOptions();
		_typeaheadOptions.setNativeSearchBar(true);
	}
}
