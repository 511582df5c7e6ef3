/*
 * Stand-in for the client's database API entry point.
 */
package lotus.domino;

public class NotesFactory {
	public static Session createSessionWithFullAccess() throws NotesException {
		return new Session();
	}
}
