/*
 * Stand-in for a document of the client's database API: named items (names ignore case) with one
 * or more text values. Changes are kept by save().
 */
package lotus.domino;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * save() ignores both arguments and keeps changes only in memory, whereas Domino writes them to
 * the database; recycle() frees nothing, unlike Domino's.
 */
public class Document {
	private final Database database;
	final Map<String, Vector<Object>> items = new LinkedHashMap<>();
	private final Map<String, Vector<Object>> changes = new LinkedHashMap<>();

	Document(Database database) {
		this.database = database;
	}

	void add(String name, String value) {
		items.computeIfAbsent(name.toLowerCase(), k -> new Vector<>()).add(value);
	}

	public Vector getItemValue(String name) throws NotesException {
		String key = name.toLowerCase();
		Vector<Object> values = changes.containsKey(key) ? changes.get(key) : items.get(key);
		return values == null ? new Vector<>() : new Vector<>(values);
	}

	public boolean hasItem(String name) throws NotesException {
		return changes.containsKey(name.toLowerCase()) || items.containsKey(name.toLowerCase());
	}

	public Object replaceItemValue(String name, Object value) throws NotesException {
		Vector<Object> values = value instanceof Vector ? new Vector<>((Vector<?>) value) : new Vector<>();
		if (!(value instanceof Vector))
			values.add(value);
		changes.put(name.toLowerCase(), values);
		return value;
	}

	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		items.putAll(changes);
		changes.clear();
		return true;
	}

	public boolean removePermanently(boolean force) throws NotesException {
		return database.documents.remove(this);
	}

	public void recycle() throws NotesException {
	}
}
