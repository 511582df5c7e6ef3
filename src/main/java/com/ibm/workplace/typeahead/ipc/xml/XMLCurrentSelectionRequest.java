/*
 * Carries the typeahead's current selection and serializes it with TypeaheadXMLExporter. toXML
 * checks isValid first, and when no selection is set it returns null without creating an exporter.
 * Otherwise a new exporter receives this request's type, 41 unless changed, and exports the
 * object. An IOException is logged at SEVERE when that level is enabled and also yields null.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.IOException;
import java.util.logging.Level;

public class XMLCurrentSelectionRequest implements CurrentSelectionRequest
{
	private String _name = null;
	private String _currentSelection = null;
	private int _typeaheadType = 41;

	public XMLCurrentSelectionRequest()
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

	@Override
	public String getCurrentSelection()
	{
		return _currentSelection;
	}

	@Override
	public void setCurrentSelection(String currentSelection)
	{
		_currentSelection = currentSelection;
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
		// Only a null selection is rejected. An empty string still passes, and the name is not
		// checked at all.
		boolean retVal = true;
		if (_currentSelection == null)
		{
			retVal = false;
		}
		return retVal;
	}
}
