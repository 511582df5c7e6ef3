/*
 * Stand-in for an update of the user's personal ranking, DIP (type 3 deletes members).
 */
package com.ibm.workplace.dip.data;

public interface DIPUpdate {
	int getType();

	void setType(int type);

	void setUser(DIPMember user);

	Object getUpdateObject();

	void setUpdateObject(Object updateObject);
}
