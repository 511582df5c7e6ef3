package com.ibm.workplace.typeahead.ipc.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

/**
 * The XML requests the plug-in posts and the reader of the messages it is sent.
 */
class XmlRequestsTest {
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>";

	@Test
	void eachRequestWritesItsElement() {
		XMLNameSelectedRequest name = new XMLNameSelectedRequest();
		name.setSelectedName("Ann \"A\" <ann@x> & co");
		assertEquals(HEAD + "<typedown TYPEDOWN_SELECTION=\"Ann &quot;A&quot; &lt;ann@x&gt; &amp; co\"/></request>", name.toXML());
		name.setType(4141);
		assertEquals(HEAD + "<SimpleTypeahead TYPEDOWN_SELECTION=\"Ann &quot;A&quot; &lt;ann@x&gt; &amp; co\"/></request>", name.toXML());

		XMLCurrentSelectionRequest current = new XMLCurrentSelectionRequest();
		current.setCurrentSelection("Ann");
		assertEquals(HEAD + "<typedown TYPEDOWN_CURRENT=\"Ann\"/></request>", current.toXML());
		current.setCurrentSelection("");
		assertEquals(HEAD + "<typedown/></request>", current.toXML());

		XMLSideWindowStateRequest side = new XMLSideWindowStateRequest();
		side.setOpen(true);
		assertEquals(HEAD + "<typedown TYPEDOWN_SIDE_WINDOW_OPEN=\"1\" TYPEDOWN_SIDE_WINDOW_ACTIVE=\"0\"/></request>", side.toXML());

		assertEquals(HEAD + "<typedown TYPEDOWN_SEARCH=\"\"/></request>", new XMLSearchRequest().toXML());
		assertEquals(HEAD + "<typedown TYPEDOWN_DISMISS=\"\"/></request>", new XMLDismissRequest().toXML());
		assertEquals(HEAD + "<typedown TYPEDOWN_CLOSED=\"\"/></request>", new XMLClosedRequest().toXML());
		assertEquals(HEAD + "<typedown TYPEDOWN_NO_RESULTS=\"\"/></request>", new XMLNoResultsRequest().toXML());
		assertEquals(HEAD + "<typedown TYPEDOWN_RIGHT_ARROW=\"\"/></request>", new XMLRightArrowRequest().toXML());

		XMLNameSelectedRequestForSearch search = new XMLNameSelectedRequestForSearch();
		search.setSelectedName("People: Ann");
		assertEquals(HEAD + "<typedownsearch SEARCH_TYPEDOWN_SELECTION=\"People: Ann\"/></request>", search.toXML());
		search.setSelectedName("");
		assertEquals(HEAD + "<typedownsearch SEARCH_TYPEDOWN_SELECTION=\"\"/></request>", search.toXML());
	}

	@Test
	void aMissingValueWritesNoRequest() {
		assertNull(new XMLNameSelectedRequest().toXML());
		assertNull(new XMLCurrentSelectionRequest().toXML());
		assertNull(new XMLNameSelectedRequestForSearch().toXML());
	}

	static TypeaheadMessageReader read(String xml) throws ParserException {
		TypeaheadMessageReader reader = new TypeaheadMessageReader(xml);
		reader.Parse();
		return reader;
	}

	@Test
	void thePositionNeedsThreeNumbers() throws Exception {
		TypeaheadMessageReader reader = read("<request TYPEDOWN=\"TYPEDOWN_POSITION\" POSITION=\" 10,20,18 \"/>");
		assertEquals(new Point(10, 20), reader.getPosition());
		assertEquals(18, reader.getHeight());
		assertNull(read("<request TYPEDOWN=\"TYPEDOWN_POSITION\" POSITION=\"10,20\"/>").getPosition());
		assertNull(read("<request TYPEDOWN=\"TYPEDOWN_POSITION\" POSITION=\"10,x,18\"/>").getPosition());
	}

	@Test
	void sendIsReadFromTheEndToNewOrAppend() throws Exception {
		TypeaheadMessageReader reader = read("<request TYPEDOWN=\"TYPEDOWN_SEND\" TYPE=\"2\" NEW=\"an\" SHOWALTNAME=\"ja\" LAST_NAME_SORTED=\"3\"/>");
		assertEquals("TYPEDOWN_SEND", reader.getEvent());
		assertEquals("an", reader.getFragment());
		assertTrue(reader.newFragment());
		assertEquals(1, reader.getFragmentType());
		assertEquals("ja", reader.getAltLang());
		assertEquals("3", reader.getLastNameSorted());
		reader = read("<request TYPEDOWN=\"TYPEDOWN_SEND\" NEW=\"an\" APPEND=\"ann\" TYPE=\"2\"/>");
		assertEquals("ann", reader.getFragment());
		assertFalse(reader.newFragment());
		assertEquals(2, reader.getFragmentType());
	}

	@Test
	void localOnlyAndRespondAreSetOnlyByOne() throws Exception {
		assertTrue(read("<request TYPEDOWN=\"TYPEDOWN_RETRIEVE\" APPEND=\"an\" LOCAL_ONLY=\"1\"/>").isLocalOnly());
		assertFalse(read("<request TYPEDOWN=\"TYPEDOWN_RETRIEVE\" APPEND=\"an\" LOCAL_ONLY=\"true\"/>").isLocalOnly());
		assertTrue(read("<request TYPEDOWN=\"TYPEDOWN_RIGHTARROW\" RESPOND=\"1\"/>").isResponseNeeded());
		assertFalse(read("<request TYPEDOWN=\"TYPEDOWN_RIGHTARROW\" RESPOND=\"yes\"/>").isResponseNeeded());
	}

	@Test
	void aMalformedMessageFailsToParse() {
		assertThrows(ParserException.class, () -> read("<request TYPEDOWN=\"TYPEDOWN_SEND\" NEW=\"an\""));
	}
}
