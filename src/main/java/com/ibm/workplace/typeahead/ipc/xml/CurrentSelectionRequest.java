package com.ibm.workplace.typeahead.ipc.xml;

/**
 * This interface is used to define get/set methods for the variables
 * in the CurrentSelectionRequest class.
 */

public interface CurrentSelectionRequest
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
     * @param   currentSelection  The currently selected item.
     */
	public void setCurrentSelection( String currentSelection );
	
    /**
     * Get the name of the selected item.
     *
     * @return  Returns the name of the selected item.
     */
	public String getCurrentSelection();
}
