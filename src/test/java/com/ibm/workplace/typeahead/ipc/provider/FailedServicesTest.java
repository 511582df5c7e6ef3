package com.ibm.workplace.typeahead.ipc.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.ibm.csi.notes.NotesDelegateFactory;
import com.ibm.csi.types.ServiceException;
import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TestData;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

/**
 * The people lookups when the name lookup service or the DIP ranking can't be had. In a JVM of its
 * own: the lookups keep both for the life of the JVM once they have them.
 */
class FailedServicesTest {

	@Test
	void aFailedServiceLeavesTheLookupRunning() throws Exception {
		TestData.install();
		new Activator();
		Files.writeString(Path.of(System.getProperty("notes.data"), "dip.txt"), "member\tnot a weight\tann.lee@acme.example\n");
		TypeaheadOptions commonNames = new TypeaheadOptions();
		commonNames.setCommonNameOnly(true);
		try (MockedConstruction<NotesDelegateFactory> factory = mockConstruction(NotesDelegateFactory.class,
				(mock, context) -> when(mock.getService(any())).thenThrow(new ServiceException("no name lookup")))) {
			assertEquals(0, new LocalTypeaheadDataProvider().search("ann l", 1, null, commonNames).length);
			assertEquals(0, new LocalTypeaheadDataProvider().search("ann l", 4, null, commonNames).length);
		}
		// with no DIP ranking no other address of Ann's is known to DIP
		for (int type : new int[] { 1, 4 }) {
			ServiceQueryResult[] found = new LocalTypeaheadDataProvider().search("ann l", type, null, commonNames);
			assertEquals("Ann Lee", found[0].getResult());
			assertEquals(List.of(), ((IPerson) found[0].getData()).getOtherEmails());
		}
	}
}
