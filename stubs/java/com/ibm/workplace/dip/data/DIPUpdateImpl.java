/*
 * Stand-in for an update of the user's personal ranking, DIP.
 */
package com.ibm.workplace.dip.data;

public class DIPUpdateImpl implements DIPUpdate {
	private int type;
	private DIPMember user;
	private Object updateObject;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser(DIPMember user) {
		this.user = user;
	}

	public Object getUpdateObject() {
		return updateObject;
	}

	public void setUpdateObject(Object updateObject) {
		this.updateObject = updateObject;
	}
}
