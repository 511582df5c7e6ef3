package com.ibm.workplace.typeahead.ipc.xml;

/**
 * This interface is used to define get/set methods for the variables
 * in the NameSelectedRequest class.
 */

public interface NameSelectedRequest
{
    /**
     * Get the name of the typeahead that issued the request.
     * 
     * @return  Returns the name of the typeahead.
     */
    public String getName();
    
    /**
     * Set the name of the typeahead that issued the request.
     *
     * @param   name  The name of the typeahead.
     */
    public void setName( String name );
	
    /**
     * Set the name of the selected item.
     *
     * @param   selectedName  The name of the selected item.
     */
	public void setSelectedName( String selectedName );
	
    /**
     * Get the name of the selected item.
     *
     * @return  Returns the name of the selected item.
     */
	public String getSelectedName();
}
