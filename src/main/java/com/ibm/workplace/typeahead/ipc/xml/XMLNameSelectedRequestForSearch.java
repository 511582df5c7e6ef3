/*
 * The same selected-name request as XMLNameSelectedRequest, but routed through
 * TypeaheadXMLExporterForSearch and its exportToStringForSearch. The type defaults to 6141, so
 * unless setType(4141) is called the exporter writes a typedownsearch element, while 4141 switches
 * it to SimpleTypeahead. A null selected name makes toXML return null without exporting.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.IOException;
import java.util.logging.Level;

public class XMLNameSelectedRequestForSearch implements NameSelectedRequest
{
	private String _name = null;
	private String _selectedName = null;
	private int _typeaheadType = 6141;

	public XMLNameSelectedRequestForSearch()
	{
		super();
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public void setName(String name)
	{
		_name = name;
	}

	@Override
	public String getSelectedName()
	{
		return _selectedName;
	}

	@Override
	public void setSelectedName(String selectedName)
	{
		_selectedName = selectedName;
	}

	public int getType()
	{
		return _typeaheadType;
	}

	public void setType(int type)
	{
		_typeaheadType = type;
	}

	public String toXML()
	{
		String retVal = null;
		if (isValid())
		{
			TypeaheadXMLExporterForSearch exporter = new TypeaheadXMLExporterForSearch();
			exporter.setType(_typeaheadType);
			try
			{
				exporter.resetStream();
				// Only IOException is caught and logged here. The RuntimeException that
				// exportToStringForSearch raises on a decoding failure passes straight through to
				// the caller.
				retVal = exporter.exportToStringForSearch(this);
			}
			catch (IOException e)
			{
				if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
				{
					TypeaheadIpcLogger.get().log(Level.SEVERE,
							Activator.getResourceString("error.typeahead.ipc.to.xml"), e);
				}
			}
		}
		return retVal;
	}

	public boolean isValid()
	{
		boolean retVal = true;
		if (_selectedName == null)
		{
			retVal = false;
		}
		return retVal;
	}
}
