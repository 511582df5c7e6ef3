/*
 * Parses one typeahead IPC message through SAX callbacks and keeps what its request element
 * carries in fields that callers read through the getters afterwards. startElement picks the
 * element by name, stores the TYPEDOWN event and then hands the attributes to a helper for that
 * event. SEND sets the fragment, type, position, alternate language and last-name sort value;
 * RETRIEVE sets an appended fragment, the local-only flag, the position and the alternate
 * language; RIGHTARROW sets the respond flag; READY and DISMISS reset state. A field that an event
 * does not touch keeps its earlier value.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.logging.Level;

import org.eclipse.swt.graphics.Point;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* The TypeaheadMessageReader simply parses and stores the values found in the request element of the typeahead messages.
*/

public class TypeaheadMessageReader extends SAXReader
{
	// Strings for parsing the request and response elements.
	public static final String TYPEDOWN_REQUEST = "request";
	public static final String TYPEDOWN_RESPONSE = "response";
	
	// Attributes of request element.
	public static final String ATTR_TYPEDOWN_EVENT = "TYPEDOWN";
	
	/**
	 * processSendEvent compares attribute names ignoring case, but setPosition,
	 * processRetrieveEvent and processRightArrowEvent look them up by exact name through
	 * Attributes.getValue.
	 */
	public static final String ATTR_POSITION = "POSITION";
	public static final String ATTR_NEW = "NEW";
	public static final String ATTR_APPEND = "APPEND";
	public static final String ATTR_COUNT = "COUNT";
	
	public static final String ATTR_NAME = "NAME";
	
	public static final String ATTR_LOCAL_ONLY = "LOCAL_ONLY";
	public static final String ATTR_TYPE = "TYPE";
	public static final String ATTR_TYPE_AHEAD_OPTIONS = "TYPE_AHEAD_OPTIONS";
	public static final String ATTR_ALT_NAME = "SHOWALTNAME";
        public static final String ATTR_RESPOND = "RESPOND";
        public static final String ATTR_LAST_NAME_SORTED = "LAST_NAME_SORTED"; 
	
	/**
	 * These are compared ignoring case against the TYPEDOWN attribute; only POSITION, SEND, READY,
	 * DISMISS, CONTROL, RETRIEVE and RIGHTARROW have a branch in startElement, and the rest reach
	 * the unknown-event log.
	 */
	public static final String EVENTVAL_TYPEDOWN_POSITION = "TYPEDOWN_POSITION";
	public static final String EVENTVAL_TYPEDOWN_SEND = "TYPEDOWN_SEND";
	public static final String EVENTVAL_TYPEDOWN_READY = "TYPEDOWN_READY";
	public static final String EVENTVAL_TYPEDOWN_DISMISS = "TYPEDOWN_DISMISS";
	public static final String EVENTVAL_TYPEDOWN_CONTROL = "TYPEDOWN_CONTROL";
	public static final String EVENTVAL_TYPEDOWN_RETRIEVE = "TYPEDOWN_RETRIEVE";
	public static final String EVENTVAL_TYPEDOWN_DOWNARROW = "TYPEDOWN_DOWNARROW";
	public static final String EVENTVAL_TYPEDOWN_SCROLLDOWN = "TYPEDOWN_SCROLLDOWN";
	public static final String EVENTVAL_TYPEDOWN_UPARROW = "TYPEDOWN_UPARROW";
	public static final String EVENTVAL_TYPEDOWN_SCROLLUP = "TYPEDOWN_SCROLLUP";
	public static final String EVENTVAL_TYPEDOWN_LEFTARROW = "TYPEDOWN_LEFTARROW";
	public static final String EVENTVAL_TYPEDOWN_RIGHTARROW = "TYPEDOWN_RIGHTARROW";
	public static final String EVENTVAL_TYPEDOWN_NO_RESULTS = "TYPEDOWN_NO_RESULTS";
	public static final String EVENTVAL_TYPEDOWN_COUNT = "TYPEDOWN_COUNT";
	public static final String EVENTVAL_TYPEDOWN_SELECTION = "TYPEDOWN_SELECTION";
	
	// Values to hold the state.
	private String	_event = "";
	/**
	 * setPosition fills _position and _height together; a null position means no POSITION value
	 * has parsed since construction or the last reset.
	 */
	private Point	_position = null;
	private int		_height = 0;
	private String	_fragment = null;
	private boolean	_newFragment = false;
        /**
         * Holds the raw APPEND value of the last RETRIEVE, which may be null even though the
         * fragment then becomes empty; setInitialState does not clear it.
         */
        private String  _appendFromRetrieve; 
	private boolean	_localOnly = false;
	/**
	 * Starts at 1 and returns to 1 on READY or DISMISS; only a TYPE attribute on a SEND event
	 * changes it.
	 */
	private int		_type = 1;
	private String  _altLang = null;
	private boolean _respond = false;
        private String  _lastNameSorted = null;
	
	/**
	* Constructor using XML text.
	* 
	* @param  xml	The XML text.
	*/
	public TypeaheadMessageReader
	(
		String xml
	)
	throws ParserException
	{
		super( xml );
	}
	
	/**
	* Constructor using an input stream.
	* 
	* @param  inputStream	The input stream to read.
	*/
	public TypeaheadMessageReader
	(
		InputStream inputStream
	)
	throws ParserException
	{
		super( inputStream );
	}
	
	/**
	* This reader produces no result object.
	*/
	public Object getResultObject()
	{
		// Callers read the parsed values through the getters instead of a result object.
		return null;
	}
	
	/**
	* Required empty implementation of the endElement handler.
	*/
	public void endElement
	(
		String uri,
		String localName,
		String qName
	)
	throws SAXException
	{
	}

	/**
	* Sets up the processing that is done when an element is seen.
	*/
	public void startElement
	( 
		String uri, 
		String localName, 
		String qName, 
		Attributes atts 
	)
	throws SAXException
	{
		// The isLoggable guard means the message string and the attribute dump are built only when
		// FINEST logging is on.
		if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
		{
			TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: startElement: uri=" + ( uri != "" ? uri : "<blank>" ) + ", localName=" + ( localName != "" ? localName : "<blank>" ) + ", qName=" + ( qName != "" ? qName : "<blank>" ) );
			printAttributes( atts );
		}
		
		// The qualified name is preferred, and the local name is used when qName is empty.
		String name = qName.length() > 0 ? qName : localName;
		
		// The match ignores case, so an element named REQUEST is also handled here.
		if ( name.equalsIgnoreCase( TYPEDOWN_REQUEST ) ) // TYPEDOWN_REQUEST element.
		{
			String event = atts.getValue( ATTR_TYPEDOWN_EVENT );
			if ( event != null && event != "" )
			{
				// The event is stored before the dispatch, so getEvent also reports CONTROL and
				// unrecognized events.
				setEvent( event );
				if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_POSITION ) )
				{
					setPosition( atts );
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_SEND) )
				{
					processSendEvent( atts );
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_READY) )
				{
					// READY and DISMISS both clear the per-fragment state through setInitialState.
					setInitialState();
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_DISMISS ) )
				{
					setInitialState();
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_CONTROL ) )
				{
					// Nothing to do for CONTROL.
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_RETRIEVE ) )
				{
					processRetrieveEvent( atts );
				}
				else if ( event.equalsIgnoreCase( EVENTVAL_TYPEDOWN_RIGHTARROW ) )
				{
					processRightArrowEvent( atts );
				}
				else
				{
					if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
					TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: unknown event=" + event );
				}
			}
		}
		else if ( name.equalsIgnoreCase( TYPEDOWN_RESPONSE ) ) // response element.
		{
			if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
			TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: ignoring response" );
		}
	}
	
	/**
	* Utility to print all of the attributes.
	*/
	private void printAttributes( Attributes atts )
	{
		int attsLength = atts.getLength();
		for ( int i = 0; i < attsLength; i++ )
		{
			TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: attribute[" + i + "]:" + atts.getQName(i) + "=" + atts.getValue(i) );
		}
	}
	
	/**
	* Process the attributes that relate to SEND.
	*/
	private void processSendEvent( Attributes atts )
	{
		// Walk the attributes in reverse; a NEW or APPEND attribute ends the walk.
		for ( int i = atts.getLength() - 1; i>= 0; i-- )
		{
			// For attributes in the order TYPE, NEW, POSITION, the walk handles POSITION, then
			// NEW, and stops there, so TYPE is not applied and _type keeps its earlier value.
			String qname = atts.getQName(i);
			if ( qname.equalsIgnoreCase( ATTR_NEW ) )
			{
				setFragment( atts.getValue(i), true );
				break;
			}
			else if ( qname.equalsIgnoreCase( ATTR_APPEND ) )
			{
				appendFragment( atts.getValue(i) );
				break;
			}
			else if ( qname.equalsIgnoreCase( ATTR_POSITION ) )
			{
				setPosition( atts );
			}
			else if ( qname.equalsIgnoreCase( ATTR_TYPE ) )
			{
				// A TYPE value that is not an integer makes setType throw NumberFormatException,
				// which nothing here catches, so it propagates out of startElement.
				setType( atts.getValue(i));
			}
			else if ( qname.equalsIgnoreCase( ATTR_ALT_NAME ) )
			{
				setAltLang(atts.getValue(i));
			}
			else if ( qname.equalsIgnoreCase(ATTR_LAST_NAME_SORTED ) )
				setLastNameSorted(atts.getValue(i));
		}
	}
	
	/**
	* Process the attributes that relate to RETRIEVE.
	*/
	private void processRetrieveEvent( Attributes atts )
	{
		// A missing APPEND attribute stores null here, while appendFragment turns the fragment
		// into an empty string.
		_appendFromRetrieve = atts.getValue( ATTR_APPEND );
		appendFragment( _appendFromRetrieve );
		String localOnly = atts.getValue( ATTR_LOCAL_ONLY );
		// Only the exact value "1" sets the flag; any other value, or no attribute, leaves
		// _localOnly as it was, and only setInitialState clears it.
		if ( localOnly != null && localOnly.equals( Integer.toString( 1 ) ) )
		{
			_localOnly = true;
		}
		// TODO: Process ATTR_TYPE_AHEAD_OPTIONS.
		setPosition( atts );
		// If SHOWALTNAME is absent this stores null, replacing any alternate language set earlier.
		setAltLang(atts.getValue( ATTR_ALT_NAME ));
	}
	
	private void processRightArrowEvent( Attributes atts )
	{
		String respond = atts.getValue( ATTR_RESPOND );
		// As with LOCAL_ONLY, only "1" turns the flag on, and only READY or DISMISS turn it off.
		if ( respond != null && respond.equals( Integer.toString( 1 ) ) )
		{
			_respond = true;
		}
	}
	
	/**
	* Set initial state.
	*/
	private void setInitialState()
	{
		// This resets the position, height, fragment, flags and type, but it leaves _event,
		// _altLang, _lastNameSorted and _appendFromRetrieve untouched.
		_position = null;
		_height = 0;
		_fragment = null;
		_newFragment = false;
		_localOnly = false;
		_respond = false;
		_type = 1;
		if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
		TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setInitialState" );
	}
	
	/**
	* Set the event that was received.
	*/
	private void setEvent( String event )
	{
		_event = event;
		if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
		TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setEvent: " + ( event == null ? "<null>" : event == "" ? "<blank>" : event ) );
	}
	
	/**
	* Get the event that was received.
	*/
	public String getEvent()
	{
		return _event;
	}
        
        public String getAppendFromRetrieve()
	{
		return _appendFromRetrieve;
	}
	
	/**
	* Set the position based on a POSITION attribute.
	*/
	private void setPosition( Attributes atts )
	{
		String value = atts.getValue( ATTR_POSITION );
		if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
		TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setPosition: " + value );
		if ( value != null && value.length() > 0 )
		{
			// The value must be x,y,height, for example "100,200,18", which gives Point(100,200)
			// and height 18; consecutive commas count as one delimiter, and tokens are not
			// trimmed, so "100, 200, 18" fails to parse.
			StringTokenizer st = new StringTokenizer( value.trim(), "," );
			if ( st.countTokens() == 3 )
			{
				String token = null;
				try
				{
					Integer x = Integer.valueOf( token = st.nextToken() );
					Integer y = Integer.valueOf( token = st.nextToken() );
					Integer height = Integer.valueOf( token = st.nextToken() );
					// Both fields are assigned only after all three numbers parse, so a bad token
					// leaves the previous position and height in place.
					_position = new Point( x, y );
					_height = height;
					if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
					TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setPosition: point: " + _position.x + "," + _position.y );
				}
				catch ( NumberFormatException e )
				{
					if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
					TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setPosition: bad value: " + token );
				}
			}
			else
			{
				if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
				TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setPosition: invalid syntax" );
			}
		}
	}
	
	/**
	* Get the point based on a POSITION attribute.
	*/
	public Point getPosition()
	{
		return _position;
	}
	
	/**
	* Get the height based on a POSITION attribute.
	*/
	public int getHeight()
	{
		return _height;
	}
	
	/**
	* Set the fragment.
	*/
	private void setFragment( String fragment, boolean isNew )
	{
		_newFragment = isNew;
		// A null fragment is stored as an empty string, so getFragment returns null only before
		// any SEND with NEW or APPEND, or any RETRIEVE, or after a reset.
		if ( fragment == null )
		{
			_fragment = "";
		}
		else
		{
			_fragment = fragment;
		}
		if ( _newFragment )
		{
			if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
			TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: setFragment: " + ( _fragment == "" ? "<blank>" : _fragment ) + ", newFragment=" + _newFragment );
		}
	}
	
	/**
	* Get the fragment.
	*/
	public String getFragment()
	{
		return _fragment;
	}
	
	/**
	* Append the fragment.
	*/
	private void appendFragment( String fragment )
	{
		// The given value replaces _fragment instead of being concatenated to it; only the false
		// flag sets it apart from a NEW fragment.
		setFragment( fragment, false );
		if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ) )
		TypeaheadIpcLogger.get().finest( "TypeaheadMessageReader: appendFragment: " + ( _fragment == "" ? "<blank>" : _fragment ) + ", newFragment=" + _newFragment );
	}
	
	/**
	* Is it a new fragment?
	*/
	public boolean newFragment()
	{
		return _newFragment;
	}
	
	/**
	* Is it local only?
	*/
	public boolean isLocalOnly()
	{
		return _localOnly;
	}
		
	/**
	* Set the type for the fragment.
	*/
	private void setType( String type )
	{
		// A null or non-numeric string makes Integer.valueOf throw NumberFormatException.
		_type = Integer.valueOf(type).intValue();
	}
	
	/**
	* Get the type for the fragment.
	*/
	public int getFragmentType()
	{
		return _type;
	}
	
	public String getAltLang(){
		return _altLang;
	}
	
	public void setAltLang( String altLang)
	{
		_altLang = altLang;
	}
	
	/**
	 * True only after a RIGHTARROW event with RESPOND="1", until READY or DISMISS resets it.
	 */
	public boolean isResponseNeeded()
	{
		return _respond;
	}
        
        /**
         * This is set only from a SEND event's LAST_NAME_SORTED attribute and kept as the raw
         * string, unparsed.
         */
        public String getLastNameSorted(){
            return _lastNameSorted;
        }
		
        public void setLastNameSorted(String lastNameSorted){
            _lastNameSorted = lastNameSorted;
        }

}
