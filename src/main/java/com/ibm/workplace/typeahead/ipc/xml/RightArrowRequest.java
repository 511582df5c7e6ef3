package com.ibm.workplace.typeahead.ipc.xml;

/**
 * Request that only identifies the typeahead issuing a right-arrow action; it carries no other
 * data.
 */
public interface RightArrowRequest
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
     * @param   name the name of the typeahead.
     */
    public void setName( String name );
}
