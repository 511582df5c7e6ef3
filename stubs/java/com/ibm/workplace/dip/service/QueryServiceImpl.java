/*
 * Stand-in for the query service of the user's personal ranking, DIP, over a text file (system
 * property dip.data, default dip.txt in the data folder notes.data), read once per JVM and shared.
 * One tab-separated line an entry: "member<TAB>weight<TAB>id" or
 * "term<TAB>weight<TAB>text[<TAB>application UNID]"; lines starting with # are comments.
 */
package com.ibm.workplace.dip.service;

import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.exception.DIPException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryServiceImpl implements QueryService {
	private static final Map<String, QueryServiceImpl> LOADED = new ConcurrentHashMap<>();
	private final List<DIPMemberImpl> members = new ArrayList<>();
	private final List<DIPTerm> terms = new ArrayList<>();

	public QueryServiceImpl() {
	}

	private QueryServiceImpl(List<String> lines) throws DIPException {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			try {
				if (f[0].equals("member") && f.length >= 3) {
					DIPMemberImpl m = new DIPMemberImpl("E", f[2], f[2]);
					m.setMemWeight(Double.parseDouble(f[1]));
					members.add(m);
				} else if (f[0].equals("term") && f.length >= 3) {
					terms.add(new DIPTerm(f[2], Double.parseDouble(f[1]), f.length > 3 ? f[3] : null));
				} else
					throw new DIPException("bad DIP line: " + line);
			} catch (NumberFormatException e) {
				throw new DIPException("bad DIP weight: " + line);
			}
		}
		members.sort(Comparator.comparingDouble(DIPMemberImpl::getMemWeight).reversed());
		terms.sort(Comparator.comparingDouble(DIPTerm::getWeight).reversed());
	}

	private static QueryServiceImpl store() throws DIPException {
		File file = new File(System.getProperty("notes.data", "stubs/data"), System.getProperty("dip.data", "dip.txt"));
		try {
			String path = file.getCanonicalPath();
			QueryServiceImpl store = LOADED.get(path);
			if (store == null) {
				store = new QueryServiceImpl(file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of());
				LOADED.put(path, store);
			}
			return store;
		} catch (IOException e) {
			throw new DIPException(e.toString());
		}
	}

	/**
	 * Like getTopNTerms, this stub ignores user, so every user gets the same ranking read from the
	 * file, whereas the DIP service keeps a separate personal ranking for each user.
	 */
	public DIPMember[] getTopNPeople(String user, int n, int offset) throws DIPException {
		List<DIPMemberImpl> all = store().members;
		synchronized (all) {
			return all.stream().skip(offset).limit(n).map(m -> copy(m)).toArray(DIPMember[]::new);
		}
	}

	public DIPTerm[] getTopNTerms(String user, int n, int offset) throws DIPException {
		List<DIPTerm> all = store().terms;
		return all.stream().skip(offset).limit(n).map(t -> new DIPTerm(t.toString(), t.getWeight(), t.getUNID()))
				.toArray(DIPTerm[]::new);
	}

	/** Removes the members whose IDs are among the given ones, ignoring case. */
	public static void removeMembers(Collection<String> ids) throws DIPException {
		List<DIPMemberImpl> all = store().members;
		synchronized (all) {
			all.removeIf(m -> ids.stream().anyMatch(id -> id != null && id.equalsIgnoreCase(m.getID())));
		}
	}

	private static DIPMember copy(DIPMemberImpl m) {
		DIPMemberImpl copy = new DIPMemberImpl("E", m.getID(), m.getID());
		copy.setMemWeight(m.getMemWeight());
		return copy;
	}
}
