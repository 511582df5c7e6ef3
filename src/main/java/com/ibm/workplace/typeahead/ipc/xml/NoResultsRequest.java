package com.ibm.workplace.typeahead.ipc.xml;

/**
 * This interface is used to define get/set methods for the variables
 * in the NoResultsRequest class.
 */

public interface NoResultsRequest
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
}
