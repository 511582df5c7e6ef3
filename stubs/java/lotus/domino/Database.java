/*
 * Stand-in for a database of the client's database API, over a plain text file: documents are
 * separated by a blank line, each value is an "Item: value" line (an item with several values
 * repeats its line). A file is read once per JVM and shared, so a change is seen by the next
 * reader. search() selects documents for formulas that are an "&" of terms, each Field="v",
 * @LowerCase(Field)=@LowerCase("v") or @Contains(Field;"v"); a missing item reads as "".
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formulas other than an "&" of the three term forms throw NotesException here, while Domino
 * evaluates its whole formula language; nothing is ever written back to the file, unlike a Domino
 * database, which stores its documents.
 */
public class Database {
	private static final Map<String, Database> OPEN = new ConcurrentHashMap<>();
	private static final String LITERAL = "\"((?:[^\"\\\\]|\\\\.)*)\"";
	private static final Pattern EQUALS = Pattern.compile("([\\w$]+)\\s*=\\s*" + LITERAL);
	private static final Pattern LOWER = Pattern.compile("@LowerCase\\(([\\w$]+)\\)\\s*=\\s*@LowerCase\\(" + LITERAL + "\\)");
	private static final Pattern CONTAINS = Pattern.compile("@Contains\\(([\\w$]+)\\s*;\\s*" + LITERAL + "\\)");

	final List<Document> documents = new ArrayList<>();

	static Database open(File file) throws NotesException {
		if (!file.isFile())
			return null;
		try {
			String path = file.getCanonicalPath();
			Database db = OPEN.get(path);
			if (db == null) {
				db = new Database(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
				OPEN.put(path, db);
			}
			return db;
		} catch (IOException e) {
			throw new NotesException(e.toString());
		}
	}

	private Database(List<String> lines) {
		Document doc = null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (line.isBlank() || colon < 1) {
				doc = null;
				continue;
			}
			if (doc == null) {
				doc = new Document(this);
				documents.add(doc);
			}
			doc.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
	}

	public synchronized DocumentCollection getAllDocuments() throws NotesException {
		return new DocumentCollection(new ArrayList<>(documents));
	}

	public synchronized DocumentCollection search(String formula) throws NotesException {
		List<Predicate<Document>> terms = new ArrayList<>();
		for (String term : splitAnd(formula))
			terms.add(parseTerm(unwrap(term.trim()), formula));
		List<Document> selected = new ArrayList<>();
		for (Document doc : documents)
			if (terms.stream().allMatch(t -> t.test(doc)))
				selected.add(doc);
		return new DocumentCollection(selected);
	}

	private static Predicate<Document> parseTerm(String term, String formula) throws NotesException {
		Matcher m;
		if ((m = LOWER.matcher(term)).matches()) {
			String v = unescape(m.group(2)).toLowerCase();
			return anyValue(m.group(1), s -> s.toLowerCase().equals(v));
		}
		if ((m = CONTAINS.matcher(term)).matches()) {
			String v = unescape(m.group(2));
			return anyValue(m.group(1), s -> s.contains(v));
		}
		if ((m = EQUALS.matcher(term)).matches()) {
			String v = unescape(m.group(2));
			return anyValue(m.group(1), s -> s.equals(v));
		}
		throw new NotesException("unsupported formula: " + formula);
	}

	private static Predicate<Document> anyValue(String item, Predicate<String> test) {
		return doc -> {
			try {
				if (!doc.hasItem(item))
					return test.test("");
				Vector<?> values = doc.getItemValue(item);
				return values.stream().anyMatch(v -> v != null && test.test(v.toString()));
			} catch (NotesException e) {
				return false;
			}
		};
	}

	private static List<String> splitAnd(String formula) {
		List<String> terms = new ArrayList<>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < formula.length(); i++) {
			char c = formula.charAt(i);
			if (quoted && c == '\\')
				i++;
			else if (c == '"')
				quoted = !quoted;
			else if (!quoted && c == '&') {
				terms.add(formula.substring(start, i));
				start = i + 1;
			}
		}
		terms.add(formula.substring(start));
		return terms;
	}

	// Drops parentheses that wrap the whole term, as often as they do
	private static String unwrap(String term) {
		while (term.startsWith("(") && closingParen(term) == term.length() - 1)
			term = term.substring(1, term.length() - 1).trim();
		return term;
	}

	private static int closingParen(String term) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < term.length(); i++) {
			char c = term.charAt(i);
			if (quoted && c == '\\')
				i++;
			else if (c == '"')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')' && --depth == 0)
				return i;
		}
		return -1;
	}

	private static String unescape(String literal) {
		return literal.replaceAll("\\\\(.)", "$1");
	}
}
