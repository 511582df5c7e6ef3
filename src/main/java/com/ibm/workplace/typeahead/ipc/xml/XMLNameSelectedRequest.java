/*
 * Holds the name picked from the typeahead and converts it to XML with TypeaheadXMLExporter. toXML
 * refuses to export while the selected name is null and returns null in that case. Otherwise it
 * gives a new exporter this object's type, 41 by default, and returns the exported string. An
 * IOException during export is logged at SEVERE if loggable and leaves the result null.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.IOException;
import java.util.logging.Level;

public class XMLNameSelectedRequest implements NameSelectedRequest
{
	private String _name = null;
	private String _selectedName = null;
	private int _typeaheadType = 41;

	public XMLNameSelectedRequest()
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
			TypeaheadXMLExporter exporter = new TypeaheadXMLExporter();
			exporter.setType(_typeaheadType);
			try
			{
				exporter.resetStream();
				retVal = exporter.exportToString(this);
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
		// A null selected name makes toXML return null before any exporter is built; the name
		// field plays no part in validity.
		if (_selectedName == null)
		{
			retVal = false;
		}
		return retVal;
	}
}
