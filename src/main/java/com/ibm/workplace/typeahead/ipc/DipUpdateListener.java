package com.ibm.workplace.typeahead.ipc;

import com.ibm.workplace.dip.ipc.IDipUpdateListener;

/**
 * DipUpdateListener
 *
 * Reset the cache for DIP values on update.
 * Singleton
 */
public class DipUpdateListener implements IDipUpdateListener {

	/**
	 * This is the only instance, because the constructor is private. Registering it for DIP
	 * updates lets handleDipUpdate clear both caches.
	 */
	final public static DipUpdateListener instance = new DipUpdateListener();
	/**
	 * Null means nothing is cached. handleDipUpdate returns both tables to that state.
	 */
	String[] _dipTable = null;
	com.ibm.workplace.dip.data.DIPTerm[] _subjectTable = null;
	
	/**
	 * @return the cached DIP values
	 */
	public com.ibm.workplace.dip.data.DIPTerm[] getCachedSubjectTable() {
		return _subjectTable;
	}

	/**
	 * @param subjectTable the DIP values to cache
	 */
	public void setCachedSubjectTable( com.ibm.workplace.dip.data.DIPTerm[] subjectTable) {
		// Stores the array reference as given; later changes to that array show through the cache.
		this._subjectTable = subjectTable;
	}



	private DipUpdateListener() {
	}

	/**
	 * @return singleton instance of the update listener
	 */
	public static DipUpdateListener getInstance() {
		return instance;
	}

	/**
	 * Reset the DIP data caches by setting _dipTable and _subjectTable to null.
	 */
	public void handleDipUpdate() {
		_dipTable = null;
		_subjectTable = null;
	}

	/**
	 * 
	 * @return cached DIP table
	 */
	public String[] getCachedDipTable() {
		return _dipTable;
	}

	/**
	 * set cached dip table
	 * 
	 * @param dipTable DIP table to cache
	 */
	public void setCachedDipTable(String[] dipTable) {
		this._dipTable = dipTable;
	}
}
