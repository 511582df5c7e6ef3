/*
 * Stand-in for a session of the client's database API. Settings are system properties: the
 * client's notes.ini variable NAME is "notes.ini.NAME"; "notes.data" is the data folder (default
 * stubs/data, the sample data).
 */
package lotus.domino;

import java.io.File;

public class Session {

	public String getEnvironmentString(String name, boolean system) throws NotesException {
		return System.getProperty("notes.ini." + name);
	}

	public Database getDatabase(String server, String fileName) throws NotesException {
		return Database.open(new File(System.getProperty("notes.data", "stubs/data"), fileName.trim()));
	}

	public Name createName(String name) throws NotesException {
		return new Name(name);
	}

	public void recycle() throws NotesException {
	}
}
