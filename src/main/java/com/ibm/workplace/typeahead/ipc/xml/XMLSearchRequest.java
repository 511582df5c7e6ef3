/*
 * Represents a search event of the typeahead and serializes it with a TypeaheadXMLExporter built
 * for each toXML call. The exporter receives this object's type, which starts at 41. isValid
 * accepts every state, so toXML returns null only after an IOException, which is logged at SEVERE
 * if that level is active.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.IOException;
import java.util.logging.Level;

public class XMLSearchRequest implements SearchRequest
{
	private String _name = null;
	private int _typeaheadType = 41;

	public XMLSearchRequest()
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
				// resetStream is called on the new exporter before exportToString, in the same
				// order as the sibling requests.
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
		return true;
	}
}
