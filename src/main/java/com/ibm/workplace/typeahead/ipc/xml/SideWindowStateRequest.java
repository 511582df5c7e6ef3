package com.ibm.workplace.typeahead.ipc.xml;

/**
 * This interface is used to define get/set methods for the variables
 * in the SideWindowStateRequest class.
 */
public interface SideWindowStateRequest {
	/**
	 * Get the name of the typeahead that issued the request.
	 * 
	 * @return Returns the name of the typeahead.
	 */
	public String getName();

	/**
	 * Set the name of the typeahead that issued the request.
	 * 
	 * @param name
	 *            The name of the typeahead.
	 */
	public void setName(String name);

	/**
	 * Set the open state of the side window.
	 * 
	 * @param open
	 *            True if the side window is open, false otherwise.
	 */
	public void setOpen(boolean open);

	/**
	 * Get the open state of the side window.
	 * 
	 * @return Returns true if the side window is open, false otherwise.
	 */
	public boolean isOpen();

	/**
	 * Set the active state of the side window.
	 * 
	 * @param active
	 *            True if the side window is active, false otherwise.
	 */
	public void setActive(boolean active);

	/**
	 * Get the active state of the side window.
	 * 
	 * @return Returns true if the side window is active, false otherwise.
	 */
	public boolean isActive();
}
