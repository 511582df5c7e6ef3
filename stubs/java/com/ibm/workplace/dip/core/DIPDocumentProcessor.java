/*
 * Stand-in for the personal ranking's (DIP) update processor: a delete update (type 3) removes
 * the members named by its strings, then the registered update listeners are told.
 */
package com.ibm.workplace.dip.core;

import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.ipc.DipIpcUpdate;
import com.ibm.workplace.dip.service.QueryServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DIPDocumentProcessor {
	private static final DIPDocumentProcessor processor = new DIPDocumentProcessor();

	public static DIPDocumentProcessor getDocProcessor() {
		return processor;
	}

	public void processChanges(List<DIPUpdate> updates) throws DIPException {
		for (DIPUpdate update : updates) {
			if (update.getType() == 3 && update.getUpdateObject() instanceof String[])
				QueryServiceImpl.removeMembers(new ArrayList<>(Arrays.asList((String[]) update.getUpdateObject())));
		}
		DipIpcUpdate.getInstance().notifyListeners();
	}
}
