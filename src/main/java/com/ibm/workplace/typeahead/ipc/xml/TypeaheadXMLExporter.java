package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This class writes the object to an XML output stream.
 */

public class TypeaheadXMLExporter extends XMLExporter
{
	
	// Member Variables
	
	/** Typeahead type; 4141 selects the SimpleTypeahead tag, anything else the typedown tag. */
	private int _typeaheadType = 41;
	
	/** Element tags written for the request. */
	private final String _simpleTypeahead	= "<SimpleTypeahead";
	private final String _typedown			= "<typedown";
	
	/**
	 * Get the Typeahead Type.
	 *
	 * @return  Returns the typeahead type.
	 */
	public int getType()
    {
        return _typeaheadType;
    }
	
	/**
	 * Set the Typeahead Type.
	 *
	 * @param   type  The typeahead type.
	 */
    public void setType( int type )
    {
        // Only 4141 switches the element to SimpleTypeahead. Every other value, including the
        // default 41, produces typedown.
        this._typeaheadType = type;
    }

    /**
     * Export the XMLNameSelectedRequest to XML.
     *
     * @param      inRequest           The XMLNameSelectedRequest.
     * @exception  IOException         Unable to write the XMLNameSelectedRequest
     */
    public void exportXMLNameSelectedRequest( XMLNameSelectedRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		// Every export writes the same envelope: the XML declaration and <request>, then one
		// self-closing element and </request>.
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		// The selected name is written as the value of the TYPEDOWN_SELECTION attribute.
		writeToStream( addAttribute( "TYPEDOWN_SELECTION", inRequest.getSelectedName() ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLSearchRequest to XML.
     *
     * @param      inRequest           The XMLSearchRequest.
     * @exception  IOException         Unable to write the XMLSearchRequest
     */
    public void exportXMLSearchRequest( XMLSearchRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		// Only the attribute name carries meaning here; its value is always the empty string.
		writeToStream( addAttributeAllowBlank( "TYPEDOWN_SEARCH", "" ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLDismissRequest to XML.
     *
     * @param      inRequest           The XMLDismissRequest.
     * @exception  IOException         Unable to write the XMLDismissRequest
     */
    public void exportXMLDismissRequest( XMLDismissRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		writeToStream( addAttributeAllowBlank( "TYPEDOWN_DISMISS", "" ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLNoResultsRequest to XML.
     *
     * @param      inRequest           The XMLNoResultsRequest.
     * @exception  IOException         Unable to write the XMLNoResultsRequest
     */
    public void exportXMLNoResultsRequest( XMLNoResultsRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		writeToStream( addAttributeAllowBlank( "TYPEDOWN_NO_RESULTS", "" ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }

    /**
     * Export the XMLCurrentSelectionRequest to XML.
     * 
     * @param   inRequest    The XMLCurrentSelectionRequest object to be exported.
     * @exception            IOException if it is not able to write this XMLRequest.
     */
    public void exportXMLCurrentSelectionRequest( XMLCurrentSelectionRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		writeToStream( addAttribute( "TYPEDOWN_CURRENT", inRequest.getCurrentSelection() ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLClosedRequest to XML.
     * 
     * @param   inRequest    The XMLClosedRequest object to be exported.
     * @exception            IOException if it is not able to write this XMLRequest.
     */
    public void exportXMLClosedRequest( XMLClosedRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		writeToStream( addAttributeAllowBlank( "TYPEDOWN_CLOSED", "" ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLSideWindowStateRequest to XML.
     * 
     * @param   inRequest    The XMLSideWindowStateRequest object to be exported.
     * @exception            IOException if it is not able to write this XMLRequest.
     */
    public void exportXMLSideWindowStateRequest( XMLSideWindowStateRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		// Both side-window flags are written on the same element, open first, then active.
		writeToStream( addAttribute( "TYPEDOWN_SIDE_WINDOW_OPEN", inRequest.isOpen() ) );
		writeToStream( addAttribute( "TYPEDOWN_SIDE_WINDOW_ACTIVE", inRequest.isActive() ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Export the XMLRightArrowRequest to XML.
     * 
     * @param   inRequest    The XMLRightArrowRequest object to be exported.
     * @exception            IOException if it is not able to write this XMLRequest.
     */
    public void exportXMLRightArrowRequest( XMLRightArrowRequest inRequest )
    throws IOException
    {
    	exportXMLRequestHeader();
		if ( _typeaheadType == 4141 )
		{
    		writeToStream( _simpleTypeahead );
		}
		else
		{
    		writeToStream( _typedown);
		}
		writeToStream( addAttributeAllowBlank( "TYPEDOWN_RIGHT_ARROW", "" ) );
		writeToStream( "/>" );
        exportXMLRequestFooter();
    }
    
    /**
     * Writes the XML declaration and the opening request tag.
     */

    protected void exportXMLRequestHeader()
    throws IOException
    {
        // The opening request tag has no attributes. Each export must pair it with
        // exportXMLRequestFooter, or the document is left unclosed.
        StringBuffer xml = new StringBuffer();
        
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<request");
        xml.append(">");
        
        writeToStream(xml.toString());
    }
    
    /**
     * Writes the closing request tag.
     */

    protected void exportXMLRequestFooter()
    throws IOException
    {
        StringBuffer xml = new StringBuffer();
        
        xml.append("</request>");
        
        writeToStream(xml.toString());
    }
    
	/**
	 * Export the object to a string using UTF-8 encoding.
	 * 
	 * @param  object	The object to be exported.
	 * @return			Returns the exported XML, as a string.
	 * @exception	    IOException	if it is not able to write this XMLRequest.
	 */
	public String exportToString( Object object )
	throws IOException
	{
		try
		{
			// Assumes export returns a ByteArrayOutputStream; any other stream type fails with
			// ClassCastException. Decoding uses UTF-8 to match the encoding in the declaration.
			return ((ByteArrayOutputStream) export( object )).toString("UTF-8");
		}
		catch ( UnsupportedEncodingException e )
		{
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException( "can't convert UTF-8-encoded ByteArrayOutputStream to String" );
		}
	}
}
