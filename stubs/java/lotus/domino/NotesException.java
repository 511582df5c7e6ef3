/*
 * Stand-in for the client's database API exception.
 */
package lotus.domino;

public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotesException(String message) {
		super(message);
	}
}
