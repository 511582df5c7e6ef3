/*
 * Stand-in for the client's name lookup over the address books of the database API stand-in.
 * remote: the server's directory (system property notes.server.directory, default server.nsf);
 * dircat: the directory catalogs of NAMES (all but the first); nonDircat: the personal address
 * book (the first of NAMES); neither: every book of NAMES. An entry matches when a value of
 * FullName, ListName, ShortName, InternetAddress or AltFullName, or a word of it (of a
 * hierarchical name, its abbreviated form and its common part), begins with the match string,
 * ignoring case.
 */
package com.ibm.csi.notes;

import com.ibm.csi.INameLookupDelegate;
import com.ibm.csi.types.Name;
import com.ibm.csi.types.NameAttribute;
import com.ibm.csi.types.NameLookup;
import com.ibm.csi.types.NameMatch;
import com.ibm.csi.types.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

class NotesNameLookupDelegate implements INameLookupDelegate {
	private static final List<String> FORMS = Arrays.asList("person", "group", "dpabperson", "dpabgroup", "database");
	private static final String[] MATCHED = { "FullName", "ListName", "ShortName", "InternetAddress", "AltFullName" };

	public NameLookup NAMELookup(String server, boolean remote, List matches, List attributeNames, boolean exhaustive,
			boolean dircat, boolean nonDircat) throws ServiceException {
		try {
			Session session = NotesFactory.createSessionWithFullAccess();
			List<Document> entries = new ArrayList<>();
			for (String book : books(session, remote, dircat, nonDircat)) {
				Database db = session.getDatabase(server, book);
				if (db == null)
					continue;
				DocumentCollection all = db.getAllDocuments();
				for (Document doc = all.getFirstDocument(); doc != null; doc = all.getNextDocument(doc))
					if (doc.getItemValue("Form").stream().anyMatch(f -> FORMS.contains(f.toString().toLowerCase())))
						entries.add(doc);
			}
			List<Name> names = new ArrayList<>();
			for (Object match : matches) {
				List<NameMatch> found = new ArrayList<>();
				for (Document doc : entries)
					if (isMatch(doc, match.toString().toLowerCase()))
						found.add(new NameMatch(attributes(doc, attributeNames)));
				names.add(new Name(found));
			}
			return new NameLookup(names);
		} catch (NotesException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	private static List<String> books(Session session, boolean remote, boolean dircat, boolean nonDircat)
			throws NotesException {
		if (remote)
			return List.of(System.getProperty("notes.server.directory", "server.nsf"));
		String names = session.getEnvironmentString("NAMES", true);
		List<String> books = new ArrayList<>(Arrays.asList((names == null || names.isBlank() ? "names.nsf" : names).split(",")));
		if (dircat)
			return books.subList(1, books.size());
		if (nonDircat)
			return books.subList(0, 1);
		return books;
	}

	private static boolean isMatch(Document doc, String match) throws NotesException {
		for (String item : MATCHED) {
			for (Object value : doc.getItemValue(item)) {
				String text = value.toString().toLowerCase();
				if (text.startsWith(match))
					return true;
				com.ibm.directoryservices.domino.Name name = new com.ibm.directoryservices.domino.Name();
				try {
					name.setDn(text);
					if (name.getAbbreviated().startsWith(match))
						return true;
					text = name.getCommon();
				} catch (com.ibm.directoryservices.domino.NameSyntaxException e) {
					// a flat value: its own words
				}
				if (text.startsWith(match))
					return true;
				for (String word : text.split("\\s+"))
					if (word.startsWith(match))
						return true;
			}
		}
		return false;
	}

	private static List<NameAttribute> attributes(Document doc, List attributeNames) throws NotesException {
		List<NameAttribute> attributes = new ArrayList<>();
		for (Object attributeName : attributeNames) {
			Vector values = doc.getItemValue(attributeName.toString());
			if (doc.hasItem(attributeName.toString()))
				attributes.add(new NameAttribute(attributeName.toString(), new ArrayList<Object>(values)));
		}
		return attributes;
	}
}
