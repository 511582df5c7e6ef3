/*
 * Stand-in for a collection of documents of the client's database API.
 */
package lotus.domino;

import java.util.List;

public class DocumentCollection {
	private final List<Document> documents;

	DocumentCollection(List<Document> documents) {
		this.documents = documents;
	}

	public Document getFirstDocument() throws NotesException {
		return documents.isEmpty() ? null : documents.get(0);
	}

	public Document getNextDocument(Document document) throws NotesException {
		int next = documents.indexOf(document) + 1;
		return next > 0 && next < documents.size() ? documents.get(next) : null;
	}
}
