/*
 * Serializes typeahead search events into small XML request documents written to the output stream
 * inherited from XMLExporter. Each export method writes the same frame in the same order. First
 * comes the header from exportXMLRequestHeaderForSearch, then an element opened as SimpleTypeahead
 * or typedownsearch depending on _typeaheadType. Next come one or two SEARCH_TYPEDOWN_*
 * attributes, a self-closing "/>", and finally the footer from exportXMLRequestFooterForSearch.
 * Because the element choice is read at export time, setType must be called before exporting for
 * it to take effect. exportToStringForSearch turns the result of the inherited export into a
 * String.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TypeaheadXMLExporterForSearch extends XMLExporter
{
	// 4141 writes a SimpleTypeahead element, any other type a typedownsearch element
	private int _typeaheadType = 6141;
	/**
	 * Both prefixes leave the tag open so the attributes written next land inside it; every export
	 * method then closes the tag with "/>".
	 */
	private final String _simpleTypeahead = "<SimpleTypeahead";
	private final String _typedown = "<typedownsearch";

	public TypeaheadXMLExporterForSearch()
	{
		super();
	}

	public int getType()
	{
		return _typeaheadType;
	}

	public void setType(int type)
	{
		_typeaheadType = type;
	}

	/**
	 * The selected name is the only request value written here. With type 4141 the body becomes
	 * <SimpleTypeahead, then the SEARCH_TYPEDOWN_SELECTION attribute, then />, all between the
	 * request header and footer.
	 */
	public void exportXMLNameSelectedRequestForSearch(XMLNameSelectedRequestForSearch request) throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{

			writeToStream(_simpleTypeahead);
		}
		else
		{

			writeToStream(_typedown);
		}
		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_SELECTION", request
				.getSelectedName()));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	/**
	 * No value from the request reaches the output. SEARCH_TYPEDOWN_SEARCH is written with an
	 * empty value, so the element records only which event occurred, as in the dismiss,
	 * no-results, closed and right-arrow methods.
	 */
	public void exportXMLSearchRequestForSearch(XMLSearchRequest request) throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_SEARCH", ""));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLDismissRequestForSearch(XMLDismissRequest request) throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}

		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_DISMISS", ""));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLNoResultsRequestForSearch(XMLNoResultsRequest request)
			throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_NO_RESULTS", ""));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLCurrentSelectionRequestForSearch(XMLCurrentSelectionRequest request)
			throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		// The current selection goes through addAttribute, not addAttributeAllowBlank, unlike the
		// selected name above.
		writeToStream(addAttribute("SEARCH_TYPEDOWN_CURRENT", request.getCurrentSelection()));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLClosedRequestForSearch(XMLClosedRequest request) throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_CLOSED", ""));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLSideWindowStateRequestForSearch(XMLSideWindowStateRequest request)
			throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		// Two attributes go into the one element, open first and then active, each taken from a
		// boolean on the request.
		writeToStream(addAttribute("SEARCH_TYPEDOWN_SIDE_WINDOW_OPEN", request
				.isOpen()));
		writeToStream(addAttribute("SEARCH_TYPEDOWN_SIDE_WINDOW_ACTIVE", request
				.isActive()));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();
	}

	public void exportXMLRightArrowRequestForSearch(XMLRightArrowRequest request)
			throws IOException
	{
		exportXMLRequestHeaderForSearch();
		if (_typeaheadType == 4141)
		{
			writeToStream(_simpleTypeahead);
		}
		else
		{
			writeToStream(_typedown);
		}
		writeToStream(addAttributeAllowBlank("SEARCH_TYPEDOWN_RIGHT_ARROW", ""));
		writeToStream("/>");
		exportXMLRequestFooterForSearch();

	}

	/**
	 * Writes the XML declaration and the opening <request> tag in a single write. The footer's
	 * </request> must follow the element, or the document is left unclosed.
	 */
	protected void exportXMLRequestHeaderForSearch() throws IOException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<request");
		buf.append(">");
		writeToStream(buf.toString());
	}

	protected void exportXMLRequestFooterForSearch() throws IOException
	{
		writeToStream("</request>");
	}

	/**
	 * The inherited export result is cast to ByteArrayOutputStream, so any other stream type fails
	 * with ClassCastException. Every Java platform must support UTF-8, so the RuntimeException
	 * branch is not expected to run.
	 */
	public String exportToStringForSearch(Object object) throws IOException
	{
		try
		{
			return ((ByteArrayOutputStream) export(object)).toString("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(
					"can't convert UTF-8-encoded ByteArrayOutputStream to String");
		}
	}

}
