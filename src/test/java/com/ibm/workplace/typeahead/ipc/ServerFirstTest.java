package com.ibm.workplace.typeahead.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/**
 * With ShowServerFirst the first lookup is the directory's and the expander searches the local
 * books.
 */
class ServerFirstTest {

	@Test
	void serverFirstMakesTheFirstLookupTheDirectorys() throws Exception {
		TestData.install();
		System.setProperty("com.ibm.notes.desktopsets.TypeaheadShowServerFirst", "1");
		PluginHost host = new PluginHost();
		String send = "<request TYPEDOWN=\"TYPEDOWN_SEND\" NEW=\"%s\" TYPE=\"1\" POSITION=\"100,100,18\"/>";
		assertEquals(List.of("<typedown TYPEDOWN_CURRENT=\"Zoe Quinn/HQ/Acme\"/>"), host.send(41, String.format(send, "zoe")));
		assertEquals(List.of("<typedown TYPEDOWN_CURRENT=\"Search local address books for andy\"/>"), host.send(41, String.format(send, "andy")));
		Table table = host.table(false);
		assertEquals(1, table.getItemCount());
		assertEquals(List.of("<typedown TYPEDOWN_SEARCH=\"\"/>", "<typedown TYPEDOWN_SEARCH=\"\"/>", "<typedown TYPEDOWN_SELECTION=\"Andy Roe/Acme\"/>"),
				host.send(41, "<request TYPEDOWN=\"TYPEDOWN_RETRIEVE\" APPEND=\"andy\"/>"));
	}
}
