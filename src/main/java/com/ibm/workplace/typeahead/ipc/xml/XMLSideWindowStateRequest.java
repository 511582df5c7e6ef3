/*
 * Reports whether the typeahead side window is open and active, and renders that state as XML
 * through TypeaheadXMLExporter. Both flags start false and isValid accepts any combination of
 * them, so an unset request still exports. toXML gives each call a new exporter with this object's
 * type, 41 by default, and returns null only after a logged IOException.
 */
package com.ibm.workplace.typeahead.ipc.xml;

import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;

import java.io.IOException;
import java.util.logging.Level;

public class XMLSideWindowStateRequest implements SideWindowStateRequest
{
	private String _name = null;
	/**
	 * Primitive booleans cannot be null, so a flag that was never set reads as false rather than
	 * missing.
	 */
	private boolean _isOpen = false;
	private boolean _isActive = false;
	private int _typeaheadType = 41;

	public XMLSideWindowStateRequest()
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
	public boolean isOpen()
	{
		return _isOpen;
	}

	@Override
	public void setOpen(boolean isOpen)
	{
		_isOpen = isOpen;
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
	public boolean isActive()
	{
		return _isActive;
	}

	@Override
	public void setActive(boolean isActive)
	{
		_isActive = isActive;
	}

	public String toXML()
	{
		String retVal = null;
		if (isValid())
		{
			TypeaheadXMLExporter exporter = new TypeaheadXMLExporter();
			// A setType call made after this toXML has no effect on the string it returns.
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
		return true;
	}
}
