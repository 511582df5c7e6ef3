/*
 * Stand-in for a name of the client's database API: its internet address and canonical form.
 */
package lotus.domino;

public class Name {
	private static final String[] LABELS = { "CN=", "OU=", "O=" };
	private final String name;

	Name(String name) {
		this.name = name == null ? "" : name.trim();
	}

	public String getAddr821() throws NotesException {
		int open = name.lastIndexOf('<');
		int close = name.lastIndexOf('>');
		if (open != -1 && close > open)
			return name.substring(open + 1, close).trim();
		if (name.indexOf('/') != -1 || name.toUpperCase().startsWith("CN="))
			return "";
		return name.indexOf('@') != -1 ? name : "";
	}

	public String getCanonical() throws NotesException {
		int at = name.indexOf('@');
		String base = at == -1 ? name : name.substring(0, at);
		String domain = at == -1 ? "" : name.substring(at);
		String[] parts = base.split("/");
		if (parts.length < 2 || base.indexOf('=') != -1)
			return name;
		StringBuilder canonical = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			String label = i == 0 ? LABELS[0] : i == parts.length - 1 ? LABELS[2] : LABELS[1];
			canonical.append(i == 0 ? "" : "/").append(label).append(parts[i]);
		}
		return canonical + domain;
	}
}
