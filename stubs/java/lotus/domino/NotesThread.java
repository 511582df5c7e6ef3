/*
 * Stand-in for the client's native thread set-up of its database API: nothing to set up here.
 */
package lotus.domino;

public class NotesThread {
	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
