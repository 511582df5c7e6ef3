/*
 * Builds the typeahead suggestion lists for people, groups, databases and topics. The public entry
 * points call getNamelookupMap, which runs a name lookup through a lazily created delegate and
 * turns each qualifying directory match into a Person wrapped in a ServiceQueryResult, keyed by a
 * normalized name. Local people results are then ranked by weights from the DIP service
 * (getTopNPeople, getDIPMap) and can be cut down to one entry per common name. Remote and
 * directory-catalog results are sorted alphabetically instead, and topics come from weighted DIP
 * terms filtered by the current scope. The lookup delegate, the DIP service and the DIP member id
 * set are static and shared by all instances, while getDisplayId leaves a flag in an instance
 * field that is copied into the Person being built right after.
 */
package com.ibm.workplace.typeahead.ipc.provider;

import com.ibm.csi.INameLookupDelegate;
import com.ibm.csi.IServiceFactory;
import com.ibm.csi.notes.NotesDelegateFactory;
import com.ibm.csi.types.NameAttribute;
import com.ibm.csi.types.NameLookup;
import com.ibm.csi.types.NameMatch;
import com.ibm.csi.types.ServiceException;
import com.ibm.directoryservices.domino.Name;
import com.ibm.directoryservices.domino.NameSyntaxException;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPTerm;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.dip.ipc.util.NotesMailContentConverter;
import com.ibm.workplace.dip.persist.DIPVectorEntryComparator;
import com.ibm.workplace.dip.service.QueryService;
import com.ibm.workplace.dip.service.QueryServiceImpl;
import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.DipUpdateListener;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcLogger;
import com.ibm.workplace.typeahead.people.Email;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.people.Person;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.TypeaheadOptions;
import com.ibm.workplace.typeahead.utils.SearchBarTypeaheadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Instance state is the reusable type-down attribute list, the cached ShowNotesIdIfNoDomain
 * setting and the type-down flag handed from getDisplayId to the Person under construction;
 * everything cached across lookups is static.
 */
public class TypeaheadDataProvider {
	/**
	 * Attribute names requested in getNameLookup; most checks compare them case-insensitively, but
	 * getEntryType, getMailDomain, getForm and getDIPNames use equals, so there the returned names
	 * must match these spellings exactly.
	 */
	private static final String SHORTNAME = "shortname";
	private static final String FULLNAME = "fullname";
	private static final String LISTNAME = "listname";
	private static final String INTERNETADDRESS = "internetaddress";
	private static final String MAILADDRESS = "mailaddress";
	private static final String MAILDOMAIN = "maildomain";
	private static final String TYPE = "type";
	/**
	 * PERSON, GROUP and DATABASE are values of the type attribute; isCorrectType and getDisplayId
	 * compare against them case-sensitively, other checks ignore case.
	 */
	private static final String FORM = "Form";
	private static final String PERSON = "Person";
	private static final String GROUP = "Group";
	private static final String DATABASE = "Database";
	private static final String ALTNAME = "AltFullName";
	private static final String ALTLANG = "AltFullNameLanguage";
	private static final String DPABDIPNAME = "$DPABDIPNAME";
	private static final String JOBTITLE = "JobTitle";
	private static final String STR_COMMA = ",";
	private static final String commaSpace = ", ";

	/**
	 * Created on first use by getDipService; being static, it is shared by all instances, and any
	 * new instance's constructor drops it so the next query builds a new QueryServiceImpl.
	 */
	private static QueryService _dipService = null;
	/**
	 * Set together with _nameLookupDelegate on the first lookup; if getService throws, the
	 * delegate stays null and the next call to getNameLookupDelegate tries again with a new
	 * factory.
	 */
	private static IServiceFactory _factory;
	private static INameLookupDelegate _nameLookupDelegate;

	// Attributes shown in the type down drop-down
	private List _ListOfTypeDropDownAttr = new ArrayList();

	/**
	 * Key of the desktop setting read by getTypeDownAttri on every call.
	 */
	private static final String STR_TypeDownAttr = "TYPEDROPDOWNATTR";
	/**
	 * Stands in for a missing type-down value; getDisplayId ignores the type-down text only when
	 * the whole joined string equals this, which happens when one attribute is configured and its
	 * value is absent.
	 */
	private static final String STR_EmptyWithDoubleQuotationMarks = "\" \"";

	// Email1 field
	private static final String EMAIL1 = "email_1";

	// Other Emails
	private static final String EMAIL2 = "MiscPhone1";
	/**
	 * These attribute names are requested and handled by collectSecondaryEmails as extra email
	 * addresses, each with its own default label in getEmailAddressLabel.
	 */
	private static final String EMAIL3 = "MiscPhone2";
	private static final String EMAIL4 = "MiscPhone3";
	private static final String EMAIL5 = "email_5";

	/**
	 * Custom label attributes; collectSecondaryEmails stores their first value under the attribute
	 * name as returned, and getELabel looks them up under these constants.
	 */
	private static final String ELABEL1 = "ELabel1";
	private static final String ELABEL2 = "ELabel2";
	private static final String ELABEL3 = "ELabel3";
	private static final String ELABEL4 = "ELabel4";
	private static final String ELABEL5 = "Elabel5";

	/**
	 * Text appended after the alternate or short name in getDisplayId for a person entry that has
	 * no internet or mail address.
	 */
	private static final String NO_EMAIL = Activator
			.getResourceString("str.typeahead.ipc.no.email");

	/**
	 * When the setting is read, true is the default; _bShowNotesIdIfNoDomainInited makes
	 * getIniShowNotesIDIfNoDomain read it at most once per instance.
	 */
	private static final String STR_ShowNotesIDIfNoDomain = "ShowNotesIdIfNoDomain";
	private boolean _bShowNotesIdIfNoDomain = true;
	private boolean _bShowNotesIdIfNoDomainInited = false;

	/**
	 * Written by getDisplayId (true when a usable type-down value became the display ID) and read
	 * in getNamelookupMap right after, so getDisplayId must run before setTypeDownAttriStatus for
	 * the same match.
	 */
	private boolean _bTypeDownAttriStatus = false;

	// Cached set of DIP member ids
	private static Set dipTableSet = null;

	// Number of top DIP entries requested
	private static final int dpabNumberOfEntries = 4000;

	/**
	 * Resets the static DIP service, which affects every instance, not only this one.
	 */
	public TypeaheadDataProvider() {
		super();
		_dipService = null;
	}

	/**
	 * Returns the cached delegate, creating it through NotesDelegateFactory on first use; on
	 * ServiceException it logs and returns null, and getNameLookup then skips the lookup.
	 */
	private INameLookupDelegate getNameLookupDelegate() {
		if (_nameLookupDelegate == null) {
			_factory = new NotesDelegateFactory();
			try {
				_nameLookupDelegate = (INameLookupDelegate) _factory
						.getService(INameLookupDelegate.class);
			} catch (ServiceException se) {
				if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
					TypeaheadIpcLogger.get().log(
							Level.SEVERE,
							Activator
									.getResourceString("error.typeahead.ipc.namelookup.delegate"),
							se);
			}
		}
		return _nameLookupDelegate;
	}

	/**
	 * Lazy creation with no synchronization; callers get whatever instance is in the static field
	 * at the time.
	 */
	private static QueryService getDipService() {
		if (_dipService == null)
			_dipService = new QueryServiceImpl();
		return _dipService;
	}

	/**
	 * Remote lookup for the filter; the caller's options are not used here, a default
	 * TypeaheadOptions is passed, and the results come back sorted alphabetically by their result
	 * text rather than by DIP weight.
	 */
	public ServiceQueryResult[] getRemoteData(String filter, int filterWhat,
			String altLang) {
		Map lookup = getNamelookupMap(filter, true, false, false, filterWhat,
				altLang, new TypeaheadOptions());
		Collection values = lookup.values();
		ServiceQueryResult[] temp = (ServiceQueryResult[]) values
				.toArray(new ServiceQueryResult[] {});
		return getSortedResult(temp);
	}

	/**
	 * Sorts results by their result string: the map collapses entries with the same string (the
	 * last one wins), and the TreeSet orders the distinct strings in natural, case-sensitive
	 * order. For results "bob", "Alice", "alice" the output is Alice, alice, bob; a null input
	 * gives an empty array.
	 */
	private ServiceQueryResult[] getSortedResult(ServiceQueryResult[] tempResult) {
		int c = 0;
		ServiceQueryResult sResult[] = null;
		Map result = new HashMap();

		for (int i = 0; (tempResult != null) && (i < tempResult.length); i++) {
			ServiceQueryResult serviceResult = tempResult[i];
			result.put(serviceResult.getResult(), serviceResult);
		}

		// A TreeSet keeps the result names sorted
		Set names = new TreeSet();

		names.addAll(result.keySet());

		// The array is sized from the map, not the input, so duplicates removed above do not leave
		// null slots.
		sResult = new ServiceQueryResult[result.size()];

		c = 0;
		for (Iterator cursor = names.iterator(); cursor.hasNext(); c++) {
			String nextName = cursor.next().toString();
			sResult[c] = (ServiceQueryResult) result.get(nextName);
		}
		return sResult;
	}

	/**
	 * Asks the DIP service for up to dpabNumberOfEntries ranked people of the default mail user;
	 * on DIPException it logs and returns null, which callers treat as no ranking data.
	 */
	private static DIPMember[] getTopNPeople() {
		DIPMember topNPersons[] = null;

		try {
			QueryService dipService = getDipService();
			String user = NotesMailContentConverter.getDefaultUser();
			topNPersons = dipService.getTopNPeople(user, dpabNumberOfEntries,
					0);
		} catch (DIPException e) {
			if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
				TypeaheadIpcLogger
						.get()
						.log(Level.SEVERE,
								Activator
										.getResourceString("error.typeahead.ipc.dip.table"),
								e);
		}
		return topNPersons;
	}

	/**
	 * Local lookup: filterWhat 1 and 2 return directory matches ranked by DIP weight, and 3
	 * returns topics matching the filter. Any other value, or a topic failure, returns null, while
	 * an empty filter returns an empty array.
	 */
	public ServiceQueryResult[] getLocalData(String filter, int filterWhat,
			String altLang, TypeaheadOptions options) {
		if (filter == null || "".equals(filter))
			return new ServiceQueryResult[0];

		Map lookup = null;
		String[] keyStrings = null;
		ServiceQueryResult result[] = null;
		ServiceQueryResult sResult[] = null;
		// isCorrectType accepts persons, groups and databases for 1 but only databases for 2; both
		// share this ranking path.
		switch (filterWhat) {
		case 1:
		case 2:

			// The DIP id set is loaded once for all instances; if getTopNPeople returns null the
			// set stays null and is requested again on the next call, and setOtherEmails reads it
			// in common-name-only mode.
			if (dipTableSet == null) {
				DIPMember[] dip = getTopNPeople();
				dipTableSet = getDipTableSet(dip);
			}

			// Local lookup (isRemote false), so getNamelookupMap keys non-group entries with a
			// mail address by their abbreviated mail address through
			// handleDuplicateInNameLookupMap.
			lookup = getNamelookupMap(filter, false, false, false, filterWhat,
					altLang, options);

			// A single match is returned as is, without DIP weighting or the common-name
			// de-duplication below; an empty map falls through and yields an empty array.
			if (lookup.size() == 1) {
				Collection values = lookup.values();
				Iterator iValues = values.iterator();

				Object next = iValues.next();
				result = new ServiceQueryResult[] { (ServiceQueryResult) next };
				return result;

			}

			// Collects the persons behind the results so getDIPMap can fold each person's alias
			// weights into one key.
			Set keys = lookup.keySet();
			// get persons from nl results array
			List lookupPersons = new ArrayList();
			int cc = 0;
			for (Iterator cursor = keys.iterator(); cursor.hasNext(); cc++) {
				String nextName = cursor.next().toString();
				ServiceQueryResult qResult = (ServiceQueryResult) lookup
						.get(nextName);
				// The instanceof test also skips null values.
				if (qResult instanceof ServiceQueryResult) {
					ServiceQueryResult serviceResult = qResult;
					Object key = serviceResult.getData();
					if (key instanceof IPerson) {
						IPerson person = (IPerson) key;
						lookupPersons.add(person);
					}
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
						TypeaheadIpcLogger.get().finest(
								" lookupPersons [" + cc + "] : "
										+ ((IPerson) key).getDisplayName());
				}
			}

			// Weigh the lookup results by their DIP ranking
			Map lookupMap = getDIPMap(lookupPersons,
									getTopNPeople());
			// Keys are snapshotted into an array; sortingOrder below maps each original key to its
			// weight.
			keyStrings = (String[]) keys.toArray(new String[] {});

			HashMap sortingOrder = new HashMap();

			// Each key is normalized the same way DIP ids are in getTopNPeopleMap (lower case,
			// text inside the last angle brackets, domain dropped when it has no dot) so both
			// sides meet; for example "Jane <jane@acme>" becomes "jane".
			for (int i = 0; (keyStrings != null) && (i < keyStrings.length); i++) {
				String personAlias = (keyStrings[i] == null) ? null
						: keyStrings[i].toString();
				personAlias = (personAlias == null) ? null : personAlias
						.toLowerCase();
				if (personAlias != null && personAlias.length() > 0) {
					personAlias = parse82xAddress(personAlias);
					personAlias = makeNameCanonical(personAlias);
				}

				// Keys without a DIP weight get 0, so they still take part in the sort.
				Double weightageValue = 0.0D;

				// The weight is read back by parsing its text form, giving the same double value.
				if (lookupMap.get(personAlias) != null) {
					weightageValue = Double.parseDouble(lookupMap.get(
							personAlias).toString());
				}

				if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
					TypeaheadIpcLogger.get().finest(
							" dipMap personAlias [" + i + "] : " + personAlias);

				// Stored under the unnormalized key so it can be used again to fetch the result
				// from lookup.
				sortingOrder.put(keyStrings[i], weightageValue);
			}

			ArrayList sortedNamesSet = new ArrayList();
			sortedNamesSet.addAll(sortingOrder.entrySet());
			// Orders the key-to-weight entries with DIPVectorEntryComparator, the same comparator
			// getSortedSubjectResult applies to its term weights.
			Collections.sort(sortedNamesSet, new DIPVectorEntryComparator());
			Map.Entry[] entries = null;
			entries = (Map.Entry[]) sortedNamesSet.toArray(new Map.Entry[] {});
			// The entries array only supplies the length; keyStrings is refilled in the sorted
			// order.
			keyStrings = new String[entries.length];
			result = new ServiceQueryResult[entries.length];
			int c = 0;
			for (Iterator cursor = sortedNamesSet.iterator(); cursor.hasNext(); c++) {
				Map.Entry entry = (Map.Entry) cursor.next();
				if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
					TypeaheadIpcLogger.get().finest(
							" sortedNamesSet [" + c + "] : " + entry.getKey()
									+ "=" + entry.getValue());
				keyStrings[c] = (String) entry.getKey();
			}

			c = 0;
			// In common-name-only mode several keys can carry the same display name; existingList
			// keeps the first one in ranked order, compared in lower case.
			List existingList = null;
			if (options.isCommonNameOnly())
				existingList = new ArrayList();

			for (int i = 0; (keyStrings != null) && (i < keyStrings.length); i++) {

				ServiceQueryResult qResult = (ServiceQueryResult) lookup
						.get(keyStrings[i]);

				// Results without an IPerson or a display name are left out in this mode, which is
				// another reason c can end below the key count.
				if (options.isCommonNameOnly()) {
					if (qResult != null && qResult.getData() instanceof IPerson) {
						IPerson p = (IPerson) qResult.getData();
						if (p.getDisplayName() != null) {
							String dispName = p.getDisplayName().toLowerCase();

							if (!existingList.contains(dispName)) {
								result[c] = qResult;
								existingList.add(dispName);
								c++;
							}
						}
					}

				} else {
					result[c] = qResult;
					c++;
				}
			}

			// Copies the first c filled slots so no trailing nulls are returned; otherwise every
			// slot was filled and result is returned as is.
			if (options.isCommonNameOnly()) {
				sResult = new ServiceQueryResult[c];
				for (int i = 0; i < c; i++)
					sResult[i] = result[i];
			} else
				sResult = result;

			break;

		case 3:

			// Topics
			DIPTerm dipTermResult[] = null;
			Object topicResultArray[] = null;
			int count = 0;
			try {
				// Terms are merged and ranked in getSortedSubjectResult; a DIPException there is
				// caught below and leaves the result null.
				dipTermResult = getSortedSubjectResult();
				// If tab is mail then match according to selected note in mail
				// tab else match according to application unid
				String dApplicationUNID = SearchBarTypeaheadUtils
						.getApplicationUNIDforSelectedScope();
				// In mail scope, terms with no UNID also qualify; in other scopes a term's UNID
				// must equal the selected application UNID, ignoring case.
				boolean isMailTab = SearchBarTypeaheadUtils.isMailScope();
				if (dipTermResult != null) {
					result = new ServiceQueryResult[dipTermResult.length];
					for (int i = 0; i < dipTermResult.length; i++) {
						if (isMailTab) {
							if ((dipTermResult[i] != null)
									&& ((dipTermResult[i].getUNID() == null) || (dipTermResult[i]
											.getUNID() != null)
											&& dipTermResult[i].getUNID()
													.equalsIgnoreCase(
															dApplicationUNID))) {
								// Case-insensitive substring match anywhere in the term text;
								// filter "plan" matches "Q3 Planning".
								if (dipTermResult[i].toString().toLowerCase()
										.indexOf(filter.toLowerCase()) != -1) {
									result[count++] = new ServiceQueryResult(
											dipTermResult[i].toString(),
											ServiceQueryResult.TYPE.SUBJECT);
								}
							}
						} else {

							if ((dipTermResult[i] != null)
									&& (dipTermResult[i].getUNID() != null)
									&& dipTermResult[i].getUNID()
											.equalsIgnoreCase(dApplicationUNID)) {
								if (dipTermResult[i].toString().toLowerCase()
										.indexOf(filter.toLowerCase()) != -1) {
									result[count++] = new ServiceQueryResult(
											dipTermResult[i].toString(),
											ServiceQueryResult.TYPE.SUBJECT);
								}

							}
						}
					}
					// Trimmed copy of the count filled slots; if no terms came back at all,
					// topicResultArray stays null and so does the returned value.
					topicResultArray = new ServiceQueryResult[count];

					for (int i = 0; i < count; i++) {
						topicResultArray[i] = result[i];
					}
				}
			} catch (DIPException e1) {
				// The exception is printed, not logged, and the method returns null for topics.
				e1.printStackTrace();
			}
			sResult = (ServiceQueryResult[]) topicResultArray;

			break;

		default:
			break;
		}

		// Logs the untrimmed working array, so null slots left by de-duplication or filtering are
		// skipped here.
		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					ServiceQueryResult item = result[i];
					if (item != null)
						TypeaheadIpcLogger.get().finest(
								new StringBuffer("NL RESULTS:").append(
										item.getResult()).toString());
				}
			}
		}

		return sResult;
	}

	private static String parse82xAddress(String candidateAddress) {
		String address = candidateAddress;
		int k = address.lastIndexOf("<");
		if (k != -1) {
			// Found '<' ; now look for '>'
			int l = address.substring(k).indexOf(">");
			// If no '>' found; take until end and return.
			if (l == -1) {
				address = address.substring(k + 1);

			} else {
				// Found both '<' and '>' therefore parse
				address = address.substring(k + 1, l + k);
			}
		}
		return address;
	}

	public static String makeNameCanonical(String name) {
		String ret = name;
		int k = ret.indexOf("@");
		if (k != -1) {
			if (ret.substring(k).indexOf(".") == -1) {
				// Name has an @ but no dot after it; drop the domain part
				ret = ret.substring(0, k);
			}
		}
		return ret;
	}

	/**
	 * Parses the name with the directory Name class and returns its abbreviated form; a
	 * NameSyntaxException or a null abbreviation leaves the input unchanged.
	 */
	public static String getAbbreviatedName(String name) {
		String ret = name;
		Name abbreviatedDName = null;
		try {
			abbreviatedDName = new Name(name);
			if (abbreviatedDName != null) {
				String s = abbreviatedDName.getAbbreviated();
				if (s != null)
					ret = s;
			}
		} catch (NameSyntaxException e) {
			// keep the name as given
		}
		return ret;
	}

	/**
	 * Fetches up to dpabNumberOfEntries topic terms for the default user, merges terms with the
	 * same text by summing their weights, sorts them with DIPVectorEntryComparator and stores the
	 * ranked array in the listener's cache. For "budget" with weight 2.0 followed by "budget" with
	 * 1.5, one entry with weight 3.5 remains, held by the later term object.
	 */
	private DIPTerm[] getSortedSubjectResult() throws DIPException {
		DIPTerm tempResult[] = null;
		DipUpdateListener listener = DipUpdateListener.getInstance();
		listener.getCachedSubjectTable();
		DIPTerm result[] = null;

		HashMap dipSubjectsNTable = new HashMap();
		QueryService dipService = getDipService();
		String user = NotesMailContentConverter.getDefaultUser();
		tempResult = dipService.getTopNTerms(user, dpabNumberOfEntries, 0);
		for (int i = 0; (tempResult != null) && (i < tempResult.length); i++) {
			if (tempResult[i] != null) {
				if (!dipSubjectsNTable.containsKey(tempResult[i].toString())) {
					dipSubjectsNTable.put(tempResult[i].toString(),
							tempResult[i]);
					continue;
				}
				double wgt = ((DIPTerm) dipSubjectsNTable.get(tempResult[i]
						.toString())).getWeight();
				dipSubjectsNTable.remove(tempResult[i].toString());
				tempResult[i].setWeight(wgt + tempResult[i].getWeight());
				dipSubjectsNTable.put(tempResult[i].toString(),
						tempResult[i]);
			}
		}
		List sortedSubjectList = new ArrayList();

		sortedSubjectList.addAll(dipSubjectsNTable.entrySet());

		Collections.sort(sortedSubjectList, new DIPVectorEntryComparator());
		result = new DIPTerm[sortedSubjectList.size()];
		for (int i = 0; i < sortedSubjectList.size(); i++)
			result[i] = (DIPTerm) ((Map.Entry) sortedSubjectList.get(i))
					.getValue();

		// The ranked array replaces the listener's cached subject table on every call.
		listener.setCachedSubjectTable(result);
		return result;
	}

	/**
	 * Builds the set of DIP member ids once: each id is reduced to the text inside angle brackets
	 * and lower-cased, but not passed through makeNameCanonical. An existing non-empty set is
	 * returned untouched, and null input with no set returns null.
	 */
	private Set getDipTableSet(DIPMember[] topNamesNaddress) {
		if ((dipTableSet == null || dipTableSet.size() == 0)
				&& topNamesNaddress != null) {
			dipTableSet = new HashSet();
			for (int i = 0; i < topNamesNaddress.length; i++) {
				if (topNamesNaddress[i] != null) {
					String memID = topNamesNaddress[i].getID();

					if (memID != null)
						memID = parse82xAddress(memID);
					if (memID != null && !"".equals(memID)) {
						memID = memID.toLowerCase();
						dipTableSet.add(memID);
					}
				}
			}
		}
		return dipTableSet;
	}

	/**
	 * Maps each DIP member id, normalized as in getLocalData (lower case, angle-bracket part,
	 * dotless domain dropped), to its weight; ids that normalize to the same key have their
	 * weights summed. "Jane <JANE@acme>" weighing 2.0 and "jane" weighing 3.0 end as "jane" = 5.0,
	 * and null input gives an empty map.
	 */
	private HashMap<String, Double> getTopNPeopleMap(DIPMember[] topPeople) {
		HashMap dipHashMap = new HashMap();
		java.lang.Double previousValue = 0.00;
		String memID = null;

		for (int i = 0; (topPeople != null) && (i < topPeople.length); i++) {
			if (topPeople[i] != null) {
				memID = topPeople[i].getID();
				if (memID != null) {
					memID = memID.toLowerCase();
					memID = parse82xAddress(memID);
					memID = makeNameCanonical(memID);
				}

				if (memID != null && !"".equals(memID)
						&& !dipHashMap.containsKey(memID)) {
					dipHashMap.put(memID, topPeople[i].getMemWeight());
				} else if (memID != null && !"".equals(memID)) {
					previousValue = (java.lang.Double) dipHashMap.get(memID);

					double sumWeight = previousValue + topPeople[i].getMemWeight();
					dipHashMap.remove(memID);
					// Adding the same person with updated weight
					dipHashMap.put(memID, sumWeight);
				}
			}
		}
		return dipHashMap;
	}

	// Build a map with one weight value according to user's name in different
	// scenario: email address,And short name
	private Map getDIPMap(java.util.List lookupPersons,
			DIPMember[] topNamesNaddress) {
		// Starts from the DIP weights, moves each looked-up person's alias weights onto that
		// person's normalized mail address, then re-keys every entry by its abbreviated name so it
		// matches the keys getNamelookupMap produced.
		String internetName = null;
		String primaryName = null;
		HashMap dipMapTable = getTopNPeopleMap(topNamesNaddress);

		// Without DIP data the map is empty and returned without merging or re-keying.
		if (topNamesNaddress == null)
			return dipMapTable;

		for (int i = 0; (lookupPersons != null) && (i < lookupPersons.size()); i++) {
			IPerson person = (IPerson) lookupPersons.get(i);

			// Get the group of DIP names
			List dipMemberNames = person.getDIPNames();

			// Get the primary email address of a user
			primaryName = person.getMailAddress();

			primaryName = NotesMailContentConverter.normalize(primaryName);
			double maxWeight = 0;

			// A person with no mail address contributes nothing; their aliases keep their own
			// entries.
			if (primaryName != null) {
				primaryName = primaryName.toLowerCase();
				primaryName = parse82xAddress(primaryName);
				primaryName = makeNameCanonical(primaryName);

				// Check for group of DIP names

				if (dipMemberNames != null && dipMemberNames.size() > 0) {

					// Each DIP alias other than the primary address that has a weight adds it to
					// the running total and loses its own entry, so the weight is counted once.
					// With primary weight 4 and aliases weighing 3 and 2, the primary ends at 9
					// and both aliases are gone.
					for (int j = 0; j < dipMemberNames.size(); j++) {
						String tmpInternetName = (String) dipMemberNames.get(j);
						tmpInternetName = NotesMailContentConverter
								.normalize(tmpInternetName);

						internetName = "";

						if (tmpInternetName != null) {
							tmpInternetName = tmpInternetName.toLowerCase();
							tmpInternetName = parse82xAddress(tmpInternetName);
							tmpInternetName = makeNameCanonical(tmpInternetName);

							internetName = tmpInternetName;

						}

						// If primary email address
						// is equal to one the DIP name skip it.
						if (primaryName.equalsIgnoreCase(internetName))
							continue;

						// If dipTable contains this DIP name then grab
						// the weight value and add it to the primary name's
						// weight.
						if (dipMapTable.containsKey(internetName)) {
							double aliasWeight = ((Double) dipMapTable
									.get(internetName)).doubleValue();
							maxWeight += aliasWeight;

							// The weight is only kept on the primary name.
							dipMapTable.remove(internetName);
						}
					}
					// Only when some alias carried weight is the primary entry rewritten;
					// otherwise it stays as it was, or absent.
					if (maxWeight > 0) {
						if (dipMapTable.containsKey(primaryName)) {
							// Get weight value of primary name before
							// overwritting the value
							double weightofPrimaryName = ((Double) dipMapTable
									.get(primaryName)).doubleValue();

							// Update primary name's weight value.
							maxWeight += weightofPrimaryName;
							dipMapTable.remove(primaryName);
							dipMapTable.put(primaryName, maxWeight);
						} else {
							dipMapTable.put(primaryName, maxWeight);
						}
					}
					// Persons with DIP names skip the internet-address merge below.
					continue;
				}
				// Without DIP names, the internet address's weight is moved onto the mail address
				// key, added to any weight already there, and the internet address entry is
				// removed.
				String internetAddress = person.getInternetaddress();
				internetAddress = NotesMailContentConverter
						.normalize(internetAddress);
				internetName = "";
				if (internetAddress != null) {
					internetAddress = internetAddress.toLowerCase();
					internetAddress = parse82xAddress(internetAddress);
					internetAddress = makeNameCanonical(internetAddress);

					internetName = internetAddress;
				}

				// Merge internetaddress weight into the mailaddress weight
				if (internetName != null && internetName.length() > 0
						&& primaryName != null
						&& !primaryName.equals(internetName)
						&& dipMapTable.containsKey(internetName)) {
					if (dipMapTable.containsKey(primaryName)) {
						double existValue = ((Double) dipMapTable
								.get(primaryName)).doubleValue();
						dipMapTable.remove(primaryName);
						dipMapTable.put(primaryName, existValue
								+ ((Double) dipMapTable.get(internetName))
										.doubleValue());
					} else
						dipMapTable.put(primaryName, ((Double) dipMapTable
								.get(internetName)).doubleValue());
					dipMapTable.remove(internetName);
				}
			}
		}

		// Iterates over a key snapshot, so entries can be removed and added inside the loop; keys
		// already in abbreviated, canonical form are kept, and the others move to that form,
		// summing with any weight already there (2 and 3 become 5).
		String[] keyDIPMap = (String[]) dipMapTable.keySet().toArray(
				new String[] {});
		if (keyDIPMap != null) {
			for (int i = 0; i < keyDIPMap.length; i++) {
				primaryName = keyDIPMap[i];
				// Re-key entries under the abbreviated name
				if (primaryName != null && !"".equals(primaryName)) {
					String primaryAbbrevName = getAbbreviatedName(primaryName)
							.toLowerCase();
					primaryAbbrevName = makeNameCanonical(primaryAbbrevName);

					// If the original and abbreviated names are equal,
					// don't change the weight
					if (primaryName.equals(primaryAbbrevName))
						continue;

					// If not equal, merge the weight
					// Get the weight value and remove the entry.
					double dOldValue = ((Double) dipMapTable.get(primaryName))
							.doubleValue();
					dipMapTable.remove(primaryName);

					// If map does not contain the abbreviated name
					// put as a new entry.
					if (!dipMapTable.containsKey(primaryAbbrevName))
						dipMapTable.put(primaryAbbrevName,
								dOldValue);
					else {
						// Put back the sum of both weights under the
						// abbreviated name.
						double dExistedValue = ((Double) dipMapTable
								.get(primaryAbbrevName)).doubleValue();
						dipMapTable.remove(primaryAbbrevName);

						dipMapTable.put(primaryAbbrevName, dExistedValue
								+ dOldValue);
					}
				}
			}
		}

		// t only numbers the log lines.
		int t = 0;

		for (Iterator cursor = dipMapTable.entrySet().iterator(); cursor.hasNext();) {
			Map.Entry next = (Map.Entry) cursor.next();
			if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
				TypeaheadIpcLogger.get().finest(
						new StringBuilder("DIP RESULTS: [").append(t++)
								.append("] : ").append(next.getKey())
								.append("=").append(next.getValue()).toString());

		}

		return dipMapTable;
	}

	/**
	 * Runs the lookup and walks every name, every match of that name and every attribute of that
	 * match. A fullname (or alternate name) or listname attribute with a key value and an accepted
	 * type creates a Person, fills it from the match's attributes and stores its result under a
	 * normalized key, while every attribute also passes through collectSecondaryEmails. The
	 * returned map goes from key to ServiceQueryResult and is empty when the lookup returns
	 * nothing.
	 */
	private Map getNamelookupMap(String filter, boolean isRemote,
			boolean isDIRCAT, boolean isNonDIRCAT, int filterWhat,
			String altLang, TypeaheadOptions options) {
		Map ret = new HashMap();

		// store aliases in case there is a conflict later.
		HashMap fullNameAliases = new HashMap();

		// getNameLookup returns null when there is no delegate or the call failed, and the map
		// then stays empty.
		NameLookup nl = getNameLookup(filter, isRemote, isDIRCAT, isNonDIRCAT);
		if (nl != null) {
			List names = nl.getNames();

			IPerson curPerson = null;
			ServiceQueryResult curResult = null;
			Iterator iter = names.iterator();

			while (iter.hasNext()) {

				String returnVal = null;
				String displayId = null;
				com.ibm.csi.types.Name nameValue = (com.ibm.csi.types.Name) iter
						.next();
				List matches = nameValue.getMatches();
				Iterator matchIterator = matches.iterator();

				while (matchIterator.hasNext()) {

					// A fresh collector per match keeps one entry's addresses and labels from
					// mixing with another's.
					SecondaryEmailInfo seInfo = new SecondaryEmailInfo();
					// a match that creates no person gives its addresses to no one
					curPerson = null;
					NameMatch nameMatch = (NameMatch) matchIterator.next();
					List attributes = nameMatch.getAttributes();
					// When the user's language list covers the entry's alternate-name language,
					// the alternate full name replaces fullname as the main name source for this
					// match.
					boolean usedAltName = useAltName(attributes, altLang);
					String mailDomain = getMailDomain(attributes);
					String form = getForm(attributes);

					Iterator attrIterator = attributes.iterator();

					while (attrIterator.hasNext()) {
						NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
						if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
							TypeaheadIpcLogger.get().finest(
									"NL Attribure  = " + nameAttrib.getName());

						// A match with both fullname and listname attributes builds a Person for
						// each; the later one replaces curPerson and, when keys collide, the
						// earlier map entry.
						if (nameAttrib.getName().equalsIgnoreCase(
								usedAltName ? ALTNAME : FULLNAME)
								|| nameAttrib.getName().equalsIgnoreCase(
										LISTNAME)) {
							List values = nameAttrib.getValues();
							String keyName = getKeyName(values);
							// With no usable key value or an unrequested type, the attribute is
							// still scanned for secondary data but no Person is built.
							if (keyName == null
									|| !isCorrectType(filterWhat, attributes)) {
								collectSecondaryEmails(seInfo, nameAttrib,
										options);
								continue;
							}
							curPerson = new Person();
							returnVal = getDisplayName(keyName);

							// True for non-group entries whose name has no '@' and which have no
							// mail domain; remote lookups with the ShowNotesIdIfNoDomain setting
							// on keep the name instead.
							boolean useEmailAsDisplayName = useEmailAsDisplayName(
									returnVal, attributes, mailDomain);

							// In remote mode with "ShowNotesIdIfNoDomain" set,
							// the Notes ID is kept as display name
							boolean isDisplayName = (isRemote && getIniShowNotesIDIfNoDomain()) ? false
									: useEmailAsDisplayName;

							String internetaddress2show = null;
							boolean bShowEmail = false;
							String internetAddress = getInternetAddress(
									attributes, false);

							if (filter.indexOf("@") != -1) {
								// If the filter contains '@'
								internetaddress2show = internetAddress;

								if (beginsWithFragment(internetaddress2show,
										filter))
									isDisplayName = true;
								else
									bShowEmail = true;
							}

							// Shows the address, preferring the mail address; a person that has
							// neither is dropped by leaving the attribute loop.
							if (isDisplayName == true) {
								// Use the internet or mail address (if
								// available) in place of the name
								if (internetaddress2show == null)
									internetaddress2show = getInternetAddress(
											attributes, true);
								if (internetaddress2show != null)
									returnVal = internetaddress2show;
								else {
									String entryType = getEntryType(attributes);
									// A person without any email address is
									// skipped
									if (PERSON.equalsIgnoreCase(entryType)) {
										// Leaving the loop skips this match's remaining attributes
										// and stores no result; setOtherEmails still runs on the
										// unused Person.
										break;
									}
								}
							} else if (bShowEmail == true) {
								// Display either the first Alternate Name or
								// the ShortName
								String desiredName = getAltOrShortName(
										attributes, filter, !usedAltName);
								if (desiredName != null)
									returnVal = desiredName;
							}

							// A person without mail or internet address is
							// skipped when the address would be shown
							boolean checkMailAddress = useEmailAsDisplayName;
							// A person is also dropped when the address would be shown because it
							// begins with an '@' filter but the entry has no address at all.
							if (filter.indexOf("@") != -1
									&& beginsWithFragment(internetAddress,
											filter))
								checkMailAddress = true;

							if (checkMailAddress
									&& getInternetAddress(attributes, true) == null
									&& PERSON
											.equalsIgnoreCase(getEntryType(attributes)))
								break;

							// Besides building the secondary text, this call sets
							// _bTypeDownAttriStatus, which setTypeDownAttriStatus copies below.
							displayId = getDisplayId(filter, values,
									returnVal, attributes, !usedAltName,
									isDisplayName);

							// In common-name-only mode the display name is the common name in the
							// configured sort order, and the display ID is blanked.
							curPerson.setDisplayName(options
									.isCommonNameOnly() ? getCommonName(
									returnVal, options) : returnVal);
							String mailAddress = getMailAddress(attributes);
							curPerson.setMailAddress(mailAddress);

							// Display ID is left blank in common-name-only
							// mode.
							displayId = options.isCommonNameOnly() ? ""
									: displayId;

							curPerson.setDisplayId(displayId);
							curPerson.setDomain(mailDomain);
							curPerson.setType(getEntryType(attributes));
							curPerson.setForm(form);
							curPerson.setDIPNames(getDIPNames(attributes));
							curPerson.setInternetaddress(internetAddress);

							curPerson.setTypeDownAttriStatus(_bTypeDownAttriStatus);
							curPerson.setCommonNameOnly(
										options.isCommonNameOnly());

							// The result text is the display name, which getSortedResult sorts on
							// and which the common-name de-duplication compares.
							curResult = new ServiceQueryResult(curPerson
									.getDisplayName());
							curResult.setData(curPerson);

							// handle case where normalized version of names was
							// used to key match
							if (!isRemote
									&& mailAddress != null
									&& !GROUP.equalsIgnoreCase(curPerson
											.getType())) {

								// Local non-group entries with a mail address are keyed by the
								// abbreviated, normalized, lower-cased mail address; the internet
								// address serves as the alias key for spotting duplicates.
								String shortname = getAbbreviatedName(NotesMailContentConverter
										.normalize(mailAddress
												.toLowerCase()));
								handleDuplicateInNameLookupMap(ret,
										fullNameAliases, internetAddress,
										shortname, curResult);
							} else {
								// Remote entries, groups and entries with no mail address are
								// keyed by the abbreviated key name, and a later match with the
								// same key overwrites the earlier one. Groups are left out here
								// when the options exclude them.
								if (!(options.isExcludeGroupsInList() && GROUP
										.equalsIgnoreCase(curPerson
												.getType())))
									ret.put(getAbbreviatedName(NotesMailContentConverter
											.normalize(keyName)),
											curResult);
							}
						}

						// Runs for every attribute, including the name attribute that built the
						// Person.
						collectSecondaryEmails(seInfo, nameAttrib, options);
					}// end inner while - looping through attributes
					// Attaches the collected secondary addresses after all attributes of the match
					// were seen; a null curPerson means the list is built but not stored.
					setOtherEmails(curPerson, seInfo, options);
				}// end middle while - looping through name matches
			}
		}

		return ret;
	}

	/**
	 * Decides whether a local result enters the map. An existing key that matches the new key
	 * after makeNameCanonical (ignoring case) marks it as a duplicate, and a longer existing key
	 * is replaced by the shorter new one. Nothing happens when the internet address was already
	 * recorded. With existing key "jane@acme" and new key "jane", the entry moves to "jane". An
	 * empty or null internet address bypasses all checks and puts the result directly.
	 */
	private void handleDuplicateInNameLookupMap(Map ret, Map copy,
			String normalizedShortName, String trueShortName,
			ServiceQueryResult curResult) {
		if (normalizedShortName != null && normalizedShortName.length() > 0) {
			boolean isNew = true;
			String olderMatchingKey = null;
			String canonicalTrueShortname = makeNameCanonical(trueShortName);

			Iterator iter = ret.keySet().iterator();
			String currentKey = null;
			while (iter.hasNext()) {

				currentKey = iter.next().toString();
				String currentKey2check = makeNameCanonical(currentKey);
				if (currentKey2check.equalsIgnoreCase(canonicalTrueShortname)) {
					isNew = false;
					// Only a strictly longer existing key is replaced; a duplicate whose existing
					// key is equal or shorter is dropped.
					if (currentKey.length() > trueShortName.length()) {
						olderMatchingKey = currentKey;
					}
					break;
				}
			}
			// Lower-cased before the alias check, so addresses differing only in case count as
			// one.
			normalizedShortName = normalizedShortName.toLowerCase();
			if (!copy.containsKey(normalizedShortName)) {

				if (olderMatchingKey != null) {
					// we have a new better unique key
					ret.remove(olderMatchingKey);
					ret.put(trueShortName, curResult);
					copy.remove(olderMatchingKey);
					copy.put(normalizedShortName, trueShortName);
				}

				if (isNew) {
					copy.put(normalizedShortName, trueShortName);
					ret.put(trueShortName, curResult);
				}
			}
		} else {
			ret.put(trueShortName, curResult);
		}
	}

	/**
	 * Reorders "First Middle Last Suffix" by the sort name type: null or "1" returns the trimmed
	 * name unchanged, "2" gives "Last Suffix, First Middle", "3" gives "Last Suffix First Middle"
	 * and "4" gives "Last Suffix , First Middle". For type "2", "John Q Smith Jr" becomes "Smith
	 * Jr, John Q". A name that is a single word after any suffix is removed returns the original
	 * input, and any other type returns the name with the suffix removed.
	 */
	public static String getSortName(String inputForaltname,
			TypeaheadOptions options) {
		final String space = " ";
		final char comma = ',';
		String firstName = null;
		String lastName = null;
		String additionalFirstName = null;
		String retFullName = inputForaltname.trim();
		boolean isSuffixPresent = false;
		String nameSuffix = "";
		String sortNameType = options.getSortNameType();

		// Only the last space-separated word is tested against the suffix list; when it matches, a
		// comma left at the end, as in "Smith, Jr", is removed too.
		if (sortNameType != null && !sortNameType.equals("1")) {
			final String[] suffixArray = TypeaheadOptions.getSuffixList();
			// Before parsing, check whether name has any suffix
			int suffixStartIndex = retFullName.lastIndexOf(space);
			String tStr = null;
			if (suffixStartIndex != -1)
				tStr = retFullName.substring(suffixStartIndex + 1); // Getting
																	// the name
																	// suffix.
			for (int ikk = 0; suffixArray != null && tStr != null
					&& ikk < suffixArray.length; ikk++) {
				if (tStr.equals(suffixArray[ikk])) {
					isSuffixPresent = true;
					retFullName = retFullName.substring(0, suffixStartIndex);
					suffixStartIndex = retFullName.lastIndexOf(comma);
					if (suffixStartIndex == retFullName.length() - 1) {
						retFullName = retFullName.substring(0,
								suffixStartIndex);
					}
					break;
				}
			}

			String[] fullName;
			try {
				// Splits on single spaces, so the word count is the number of spaces plus one.
				fullName = retFullName.split(space);
			} catch (PatternSyntaxException e) {
				// If we have a pattern syntax exception return now
				return inputForaltname;
			}
			int length = fullName.length;
			if (length == 1) {
				return inputForaltname;
			}

			if (length == 2) {
				firstName = fullName[0];
				lastName = fullName[1];
			} else if (length > 2) {
				// With three or more words, the first word is the first name, the last word is the
				// last name and everything between is the middle part.
				firstName = fullName[0];
				int firstSpaceLocation = retFullName.indexOf(space);
				String remainingName = (firstSpaceLocation == -1) ? ""
						: retFullName.substring(firstSpaceLocation + 1);
				int additionalNameLocation = remainingName.lastIndexOf(space);
				String middleNames = (additionalNameLocation == -1) ? ""
						: remainingName.substring(0, additionalNameLocation);
				// Check whether the middle part holds a last-name prefix
				boolean usingExpPreLast = false;
				final String[] preLastAddArray = TypeaheadOptions
						.getExpPreLast();
				// If the middle part contains any listed last-name prefix, even as a substring,
				// the whole middle part joins the last name; with "van" in the list, "Anna van
				// Dijk" under type "2" becomes "van Dijk, Anna".
				for (int ikk = 0; preLastAddArray != null
						&& ikk < preLastAddArray.length; ikk++) {
					if (middleNames.indexOf(preLastAddArray[ikk]) != -1) {
						usingExpPreLast = true;
						break;
					}
				}

				if (usingExpPreLast == true)
					additionalFirstName = "";
				else
					additionalFirstName = middleNames;
				if (usingExpPreLast)
					lastName = middleNames + space
							+ fullName[fullName.length - 1];
				else
					lastName = fullName[fullName.length - 1];
			}

			if (isSuffixPresent == true)
				nameSuffix = space + tStr;

			if (sortNameType.equals("3")) {
				retFullName = lastName + nameSuffix + space + firstName
						+ ((additionalFirstName == null
								|| additionalFirstName.equals("") ? ""
								: space + additionalFirstName));
			} else if (sortNameType.equals("2")) {
				retFullName = lastName + nameSuffix + comma + space + firstName
						+ ((additionalFirstName == null
								|| additionalFirstName.equals("") ? ""
								: space + additionalFirstName));
			} else if (sortNameType.equals("4")) {
				retFullName = lastName + nameSuffix + space + comma + space
						+ firstName
						+ ((additionalFirstName == null
								|| additionalFirstName.equals("") ? ""
								: space + additionalFirstName));
			}
		}
		return retFullName;
	}

	/*
	 * Derive the common name of a person or group, without quotes, angle
	 * bracket parts or the domain after '@', formatted as sort name.
	 */
	public static String getCommonName(String displayName,
			TypeaheadOptions options) {
		String retName = displayName;
		if (displayName != null)
			try {
				Name dName = new Name(displayName);
				if (dName != null) {
					retName = dName.getCommon();
				}
			} catch (NameSyntaxException e) {
				// keep the name as given
			} finally {
				if (retName != null) {
					// Remove the quote
					retName = retName.replaceAll("\"", "");
					int rsIndex = retName.lastIndexOf('<');
					int reIndex = retName.lastIndexOf('>');
					if (rsIndex < reIndex && rsIndex != -1) {
						retName = retName.substring(0, rsIndex);
					}

					// keep only the part before '@'
					int atIndex = retName.indexOf('@');
					if (atIndex != -1)
						retName = retName.substring(0, atIndex);
					retName = getSortName(retName.trim(), options);
				}
			}
		return retName;
	}

	/**
	 * Sorts one attribute into the match's collector. The five email attributes (plus
	 * internetaddress in common-name-only mode) add their first value to secondaryEmails and
	 * record which attributes carried it. The mail address attribute stores its abbreviated
	 * display form, and the label attributes fill eLabelMap. Only the first value of each
	 * attribute is used.
	 */
	private void collectSecondaryEmails(SecondaryEmailInfo seInfo,
			NameAttribute nameAttrib, TypeaheadOptions options) {
		if (nameAttrib != null
				&& seInfo != null
				&& seInfo.secondaryEmails != null
				&& (nameAttrib.getName().equalsIgnoreCase(EMAIL1)
						|| nameAttrib.getName().equalsIgnoreCase(EMAIL2)
						|| nameAttrib.getName().equalsIgnoreCase(EMAIL3)
						|| nameAttrib.getName().equalsIgnoreCase(EMAIL4)
						|| nameAttrib.getName().equalsIgnoreCase(EMAIL5) || (options
						.isCommonNameOnly() && nameAttrib.getName()
						.equalsIgnoreCase(INTERNETADDRESS)))) {
			if (nameAttrib.getValues().size() > 0) {
				String attrvalue = (String) nameAttrib.getValues().get(0);
				if (attrvalue != null) {
					// The duplicate test is case-sensitive; an address given by email_1 and
					// MiscPhone1 is listed once with both attribute names, so its label later
					// reads as both default labels joined by ", ".
					if (!seInfo.secondaryEmails.contains(attrvalue)) {
						seInfo.secondaryEmails.add(attrvalue);
						// Following will be used for showing email address
						// label
						List addrTypes = new ArrayList(5);
						addrTypes.add(nameAttrib.getName());
						seInfo.attribMap.put(attrvalue, addrTypes);
					} else {
						// Add one more attrib for this email address
						ArrayList addrTypes = (ArrayList) seInfo.attribMap
								.get(attrvalue);
						// attribMap values are always the ArrayList created above for the first
						// occurrence.
						addrTypes.add(nameAttrib.getName());
					}

				}
			}
		} else if (nameAttrib != null && seInfo != null
				&& nameAttrib.getName().equalsIgnoreCase(MAILADDRESS)) {
			if (nameAttrib.getValues().size() > 0
					&& nameAttrib.getValues().get(0) != null) {
				String attrvalue = (String) nameAttrib.getValues().get(0);
				if (attrvalue != null) {
					seInfo.mailAddress = getDisplayName(attrvalue);
				}
			}

		} else if (nameAttrib != null && seInfo != null
				&& seInfo.eLabelMap != null
				&& (nameAttrib.getName().equalsIgnoreCase(ELABEL1)
						|| nameAttrib.getName().equalsIgnoreCase(ELABEL2)
						|| nameAttrib.getName().equalsIgnoreCase(ELABEL3)
						|| nameAttrib.getName().equalsIgnoreCase(ELABEL4) || nameAttrib
						.getName().equalsIgnoreCase(ELABEL5))) {
			if (nameAttrib.getValues().size() > 0) {
				String attrvalue = (String) nameAttrib.getValues().get(0);
				if (attrvalue != null) {
					seInfo.eLabelMap.put(nameAttrib.getName(), attrvalue);
				}
			}
		}
	}

	/**
	 * Builds the Person's other-email list from the collected addresses, putting the mail address
	 * first. In common-name-only mode it also converts addresses to common names, keeps only those
	 * known to DIP and adds the person's DIP names. Nothing is set when no secondary address was
	 * collected.
	 */
	private void setOtherEmails(IPerson person, SecondaryEmailInfo seInfo,
			TypeaheadOptions options) {

		if (seInfo == null || seInfo.secondaryEmails == null
				|| seInfo.secondaryEmails.size() < 1)
			return;

		List secondaryEmails = new ArrayList(seInfo.secondaryEmails);
		List otherEmails = new ArrayList(secondaryEmails.size());
		String commonName = null;

		// The mail address is moved to the front, or inserted there if absent: with addresses
		// ["a@x", "b@x"] and mail address "b@x" the order becomes ["b@x", "a@x"], and with mail
		// address "c" it becomes ["c", "a@x", "b@x"].
		if (seInfo.mailAddress != null) {
			String firstEmail = (String) secondaryEmails.get(0);
			if (firstEmail != null
					&& !firstEmail.equalsIgnoreCase(seInfo.mailAddress)) {
				secondaryEmails.remove(seInfo.mailAddress);
				secondaryEmails.add(0, seInfo.mailAddress);
			}
		}

		boolean isCommonNameOnly = options.isCommonNameOnly();

		// Common names of the person's DIP names, keyed in lower case
		Map dipCommonNames = new HashMap();
		if (isCommonNameOnly && person != null) {
			List names = person.getDIPNames();
			String shortname = null;

			for (int i = 0; (names != null) && (i < names.size()); i++) {
				String name = (String) names.get(i);

				shortname = getCommonName(name, options);
				if (shortname != null)
					dipCommonNames.put(shortname.toLowerCase(), shortname);
			}
		}

		// The address loop runs only with at least two addresses after the step above; a single
		// address yields no entries from it.
		if (secondaryEmails.size() > 1) {
			Iterator iterator = secondaryEmails.iterator();
			while (iterator.hasNext()) {
				commonName = (String) iterator.next();
				// the labels are kept under the address itself
				String inputCommonName = commonName;
				// An address is skipped when its common name equals the person's display name,
				// when the DIP id set is missing, or when the raw lower-cased address is not in
				// that set.
				if (isCommonNameOnly && commonName != null) {
					commonName = getCommonName(commonName, options);
					// skip the person's own name and addresses not known to
					// DIP (none is when DIP failed)
					if (person != null
							&& commonName.equalsIgnoreCase(person
									.getDisplayName())
							|| dipTableSet == null
							|| !dipTableSet.contains(inputCommonName
									.toLowerCase()))
						continue;

					// Names already listed here are not added again from the
					// DIP names
					String lowerCaseName = commonName.toLowerCase();
					// A DIP name already listed from an address is removed here so the loop below
					// does not add it again.
					if (dipCommonNames.containsKey(lowerCaseName)) {
						dipCommonNames.remove(lowerCaseName);
					}
				}

				// Getting final email address label according to
				// ELabel1,ELabel2..etc
				String sName = getEmailAddressLabel(inputCommonName, seInfo);

				Email eEmail = new Email(commonName, sName);
				otherEmails.add(eEmail);
			}
		}

		// Remaining DIP common names are added with labels found only when a name equals a stored
		// address, and the person's own display name is skipped.
		if (isCommonNameOnly && (person != null)) {
			Iterator dipNameIterator = dipCommonNames.keySet().iterator();

			while (dipNameIterator.hasNext()) {
				String dipName = dipNameIterator.next().toString();
				dipName = dipCommonNames.get(dipName).toString();
				String sName = getEmailAddressLabel(dipName, seInfo);

				if (person != null
						&& dipName.equalsIgnoreCase(person.getDisplayName()))
					continue;
				else {
					Email dipEmail = new Email(dipName, sName);
					otherEmails.add(dipEmail);
				}
			}
		}
		// With no person the computed list is discarded.
		if (person != null) {
			person.setOtherEmails(otherEmails);
		}
	}

	/**
	 * Joins the labels of every attribute that carried this exact address, using custom ELabel
	 * values where set and resource defaults otherwise; an address from email_1 with a custom
	 * ELabel1 of "Work" gives "Work". It returns null for an unknown address or when no attribute
	 * maps to a label.
	 */
	String getEmailAddressLabel(String commonName, SecondaryEmailInfo seInfo) {
		if (commonName == null || seInfo == null || seInfo.attribMap == null)
			return null;
		// Getting final email address label according to
		// ELabel1,ELabel2..etc
		String sName = null;

		List addrTypes = (List) seInfo.attribMap.get(commonName);

		if (addrTypes != null) {
			Iterator addrTypeIter = addrTypes.iterator();

			while (addrTypeIter.hasNext()) {
				String addrType = (String) addrTypeIter.next();

				// Getting Primary email address label
				String email2Show = null;
				if (addrType.equalsIgnoreCase(EMAIL1))
					email2Show = getELabel(ELABEL1, Activator
							.getResourceString("str.typeahead.ipc.business"),
							seInfo);

				if (addrType.equalsIgnoreCase(EMAIL2))
					email2Show = getELabel(ELABEL2, Activator
							.getResourceString("str.typeahead.ipc.personal"),
							seInfo);

				if (addrType.equalsIgnoreCase(EMAIL3))
					email2Show = getELabel(ELABEL3, Activator
							.getResourceString("str.typeahead.ipc.assistant"),
							seInfo);

				if (addrType.equalsIgnoreCase(EMAIL4))
					email2Show = getELabel(ELABEL4, Activator
							.getResourceString("str.typeahead.ipc.business2"),
							seInfo);

				if (addrType.equalsIgnoreCase(EMAIL5))
					email2Show = getELabel(ELABEL5, Activator
							.getResourceString("str.typeahead.ipc.personal2"),
							seInfo);

				if (email2Show != null)
					if (sName == null)
						sName = email2Show;
					else
						sName = new StringBuilder(sName).append(commaSpace)
								.append(email2Show).toString();
			}
		}

		return sName;
	}

	/**
	 * Returns the custom label when non-empty, else the default; seinfo and its eLabelMap must be
	 * non-null, which the SecondaryEmailInfo constructor ensures.
	 */
	String getELabel(String key, String defaultLabel, SecondaryEmailInfo seinfo) {
		String value = null;
		value = (String) seinfo.eLabelMap.get(key);
		return (value != null && value.length() > 0) ? value : defaultLabel;
	}

	/*
	 * Return a NameLookup object based on the matching principal and values
	 */
	private NameLookup getNameLookup(String pn, boolean isRemote,
			boolean isDIRCAT, boolean isNonDIRCAT) {

		// Requests 21 fixed attributes plus the configured type-down attributes for the single
		// filter string; the empty first argument and the flags pass through to the delegate
		// unchanged.
		INameLookupDelegate delegate = getNameLookupDelegate();

		List match = new ArrayList();
		List selectedAttributeNames = new ArrayList();
		match.add(pn);
		selectedAttributeNames.add(FULLNAME);
		selectedAttributeNames.add(LISTNAME);
		selectedAttributeNames.add(SHORTNAME);
		selectedAttributeNames.add(TYPE);
		selectedAttributeNames.add(FORM);
		selectedAttributeNames.add(INTERNETADDRESS);
		selectedAttributeNames.add(MAILADDRESS);
		selectedAttributeNames.add(ALTNAME);
		selectedAttributeNames.add(ALTLANG);
		selectedAttributeNames.add(MAILDOMAIN);
		selectedAttributeNames.add(EMAIL1);
		selectedAttributeNames.add(EMAIL2);
		selectedAttributeNames.add(EMAIL3);
		selectedAttributeNames.add(EMAIL4);
		selectedAttributeNames.add(EMAIL5);
		selectedAttributeNames.add(ELABEL1);
		selectedAttributeNames.add(ELABEL2);
		selectedAttributeNames.add(ELABEL3);
		selectedAttributeNames.add(ELABEL4);
		selectedAttributeNames.add(ELABEL5);
		selectedAttributeNames.add(DPABDIPNAME);

		// Type-down attributes are appended unless empty or already requested; the contains check
		// is case-sensitive, so a lower-cased duplicate of a fixed name is requested again.
		List typeDownAttributes = getTypeDownAttri();

		// Also request the type down attributes
		if (typeDownAttributes != null && typeDownAttributes.size() > 0) {
			for (int i = 0; i < typeDownAttributes.size(); i++) {
				if (!"".equals(typeDownAttributes.get(i))
						&& (!selectedAttributeNames.contains(typeDownAttributes
								.get(i))))
					selectedAttributeNames.add(typeDownAttributes.get(i));
			}
		}

		// Stays null when no delegate exists or the call throws, and getNamelookupMap then returns
		// an empty map.
		NameLookup matchOutput = null;
		try {
			// no delegate: no lookup, as when the call fails
			if (delegate != null)
				matchOutput = delegate.NAMELookup("", isRemote, match,
						selectedAttributeNames, true, isDIRCAT, isNonDIRCAT);
		} catch (ServiceException e) {
			if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
				TypeaheadIpcLogger
						.get()
						.log(
								Level.SEVERE,
								Activator
										.getResourceString("error.typeahead.ipc.namelookup"),
								e);
		}

		return matchOutput;
	}

	/*
	 * Inspect the list and see if anything conforms to the notes canonical
	 * format (the presence of CN=). If so, return the canonical string. If not
	 * just return first element of the list.
	 */
	private String getKeyName(List values) {
		// Prefers the first value in "CN=" or "cn=" form and otherwise falls back to the first
		// value; null or empty input gives null, which makes getNamelookupMap skip the attribute.
		String keyName = null;

		if (values == null)
			return keyName;

		Iterator valueIterator = values.iterator();
		while (valueIterator.hasNext()) {
			String value = ((String) valueIterator.next());
			if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
				TypeaheadIpcLogger.get().finest("NL Value = " + value);
			}
			if (isNotesCanonical(value)) {
				keyName = value;
				break;
			}
		}

		// Takes the first value off the list, if there is one
		if (keyName == null) {
			if (!values.isEmpty())
				keyName = (String) values.get(0);
		}

		return keyName;
	}

	/*
	 * Assume name is in cn= format and translate to friendly name preferably,
	 * or return the given string if Name class cannot parse it or the result
	 * contains "/null".
	 */
	private String getDisplayName(String keyName) {
		// Abbreviates a distinguished name through the directory Name class and falls back to the
		// input when parsing fails, when it yields null, or when the result has a "null" path
		// component. keyName must be non-null; names ending in '/' or '\' are not parsed at all.
		String fullName = null;

		// names ending with a separator are not parsed
		if (!keyName.endsWith("/") && !keyName.endsWith("\\")) {
			try {
				Name name = new Name();
				name.setDn(keyName);
				fullName = name.getAbbreviated();
			} catch (NameSyntaxException nse) {
				if (TypeaheadIpcLogger.get().isLoggable(Level.INFO)) {
					TypeaheadIpcLogger
							.get()
							.log(Level.INFO,
									Activator
											.getResourceString("warning.typeahead.ipc.name.syntax"),
									keyName);
					TypeaheadIpcLogger
							.get()
							.log(Level.INFO,
									Activator
											.getResourceString("warning.typeahead.ipc.name.syntax.exception"),
									nse);
				}
			} catch (StringIndexOutOfBoundsException e) {
				if (TypeaheadIpcLogger.get().isLoggable(Level.INFO)) {
					TypeaheadIpcLogger
							.get()
							.log(Level.INFO,
									Activator
											.getResourceString("warning.typeahead.ipc.name.syntax"),
									keyName);
					TypeaheadIpcLogger
							.get()
							.log(Level.INFO,
									Activator
											.getResourceString("warning.typeahead.ipc.name.syntax.exception"),
									e);
				}
			}
		}

		// containsNull catches abbreviations such as "Jane/null" produced from incomplete names.
		if (fullName == null || containsNull(fullName)) {
			// Using any string is better than returning no string
			fullName = keyName;
		}

		return fullName;
	}

	private String getDisplayId(String filter, List aliases,
			String mainDisplayName, List attributes, boolean usedAltName,
			boolean displayedDN) {
		String displayNameId = null;
		String altOrShortName = null;

		// If a type down attribute is set, its value is the display ID
		String typeDownAttriValue = getTypeDownAttriValue(attributes);
		// Reset for every match so a previous entry's status does not carry over.
		_bTypeDownAttriStatus = false;

		if ((typeDownAttriValue != null)
				&& (!STR_EmptyWithDoubleQuotationMarks
						.equals(typeDownAttriValue))) {
			_bTypeDownAttriStatus = true;
			displayNameId = typeDownAttriValue;
		} else {
			// When the main name already shows the filter at a word start, or begins with an '@'
			// filter, no alias is looked up and only the address is shown.
			if (!displayedDN
					&& (containsFragment(mainDisplayName, filter) || (filter
							.indexOf("@") != -1 && beginsWithFragment(
							mainDisplayName, filter)))) {
				// If main displayed name contains the filter string,
				// then don't waste time displaying other information.
			} else {
				String aliasMatch = getAlias(aliases, filter);
				if (aliasMatch != null) {
					altOrShortName = aliasMatch;
				} else {
					// If no alias, display alt or short name
					altOrShortName = getAltOrShortName(attributes, filter,
							usedAltName);
				}
			}

			String info = getInternetAddress(attributes, false);

			if (altOrShortName != null && info != null
					&& !altOrShortName.equalsIgnoreCase(info)) {
				// Display "alt or shortname, email address"
				displayNameId = new StringBuilder(altOrShortName)
						.append(commaSpace).append(info).toString();
			} else if (info != null) {
				// Display "email address"
				displayNameId = info;
			} else if (altOrShortName != null) {
				// A person without email address gets the "no email" text
				String entryType = getEntryType(attributes);
				// The person check is case-sensitive, so other spellings of the type get the bare
				// name without the no-email text.
				if (entryType != null && entryType.equals(PERSON)) {
					displayNameId = new StringBuilder(altOrShortName)
							.append(commaSpace).append(NO_EMAIL).toString();
				} else
					displayNameId = altOrShortName;
			} else {
				// Display main displayed name
				displayNameId = mainDisplayName;
			}
		}

		return displayNameId;
	}

	/**
	 * First mail address attribute with a value; null when none.
	 */
	private String getMailAddress(List attributes) {
		String mailAddress = null;
		Iterator iter = attributes.iterator();
		while (iter.hasNext() && mailAddress == null) {
			NameAttribute nameAttrib = (NameAttribute) iter.next();
			if (nameAttrib.getName().equalsIgnoreCase(MAILADDRESS)) {
				List values = nameAttrib.getValues();
				if (values == null || values.size() <= 0)
					continue;
				mailAddress = (String) values.get(0);
			}
		}
		return mailAddress;

	}

	/**
	 * Scans once for both addresses, stopping when both are found, returns the requested kind or
	 * the other as fallback, and abbreviates the result with getDisplayName; null when neither
	 * exists.
	 */
	private String getInternetAddress(List attributes, boolean requestingMail) {
		String internetAddress = null;
		String mailAddress = null;
		Iterator iter = attributes.iterator();
		while (iter.hasNext() && (internetAddress == null || mailAddress == null)) {
			NameAttribute nameAttrib = (NameAttribute) iter.next();
			if (nameAttrib.getName().equalsIgnoreCase(INTERNETADDRESS)) {
				List values = nameAttrib.getValues();
				if (values == null || values.size() <= 0)
					continue;
				internetAddress = (String) values.get(0);
			}
			if (nameAttrib.getName().equalsIgnoreCase(MAILADDRESS)) {
				List values = nameAttrib.getValues();
				if (values == null || values.size() <= 0)
					continue;
				mailAddress = (String) values.get(0);
			}

		}

		// Find the correct address to return
		String ret = (requestingMail) ? mailAddress : internetAddress;

		if (ret == null)
			ret = (requestingMail) ? internetAddress : mailAddress;

		// Parse the address into a display name
		if (ret != null)
			ret = getDisplayName(ret);

		return ret;
	}

	// Wrapper for alias
	private String getAlias(List values, String filter) {
		// Returns the first alias value matching the filter, or null.
		return getMatchingValue(values, filter);
	}

	/**
	 * Picks a secondary name: the name attribute's abbreviated first value if it contains the
	 * filter at a word start, else that attribute's first value that matches, else the short-name
	 * value that matches. The loop stops once both attributes were seen or a usable full name was
	 * found.
	 */
	private String getAltOrShortName(List attributes, String filter,
			boolean usedAltName) {
		String altFullName = null;
		String shortName = null;
		String altOrShortName = null;
		boolean foundFull = false;
		boolean foundShort = false;
		NameAttribute nameAttrib;
		List values;
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			nameAttrib = (NameAttribute) iter.next();

			if (nameAttrib.getName().equalsIgnoreCase(SHORTNAME)) {
				shortName = getMatchingValue(nameAttrib.getValues(), filter);
				foundShort = true;
				if (foundFull)
					break;
			}

			if (nameAttrib.getName().equalsIgnoreCase(
					usedAltName ? ALTNAME : FULLNAME)) {
				values = nameAttrib.getValues();
				if (values == null || values.isEmpty())
					continue;

				// Parse the string. Note that if altFullName is null, we just
				// display shortname.
				altFullName = (String) values.get(0);
				if (altFullName != null) {
					altFullName = getDisplayName(altFullName);
					if (!containsFragment(altFullName, filter)) {
						altFullName = getAlias(values, filter);
					}
				}

				foundFull = true;
				if (altFullName != null || foundShort)
					break;
			}
		}

		if (altFullName != null) {
			altOrShortName = altFullName;
			if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
				TypeaheadIpcLogger.get().finest(
						"Use ALT/FULL Name as alias: " + altOrShortName);
		} else {
			altOrShortName = shortName;
			if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)
					&& altOrShortName != null)
				TypeaheadIpcLogger.get().finest(
						"Use Short Name as alias: " + altOrShortName);
		}

		return altOrShortName;
	}

	/**
	 * True when altLang is a comma-separated list with a token exactly equal, case-sensitive, to
	 * the first value of the entry's AltFullNameLanguage attribute; "fr,de" against "de" gives
	 * true. Null, empty or "0" disables alternate names.
	 */
	private boolean useAltName(List attributes, String altLang) {
		boolean useAltFullName = false;

		if (altLang == null || altLang.length() <= 0 || altLang.equals("0"))
			return useAltFullName;

		NameAttribute nameAttrib;
		List values;
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			nameAttrib = (NameAttribute) iter.next();
			if (!nameAttrib.getName().equalsIgnoreCase(ALTLANG))
				continue;
			values = nameAttrib.getValues();
			if (values == null || values.isEmpty())
				break;

			String userAltLang = (String) values.get(0);
			StringTokenizer altLangToken = null;
			if (userAltLang == null || altLang.length() <= 0)
				break;
			altLangToken = new StringTokenizer(altLang, STR_COMMA);
			while (altLangToken.hasMoreTokens()) {
				String token = altLangToken.nextToken();
				if (token == null || token.length() <= 0
						|| !token.equals(userAltLang))
					continue;
				useAltFullName = true;
				break;
			}
			break;
		}

		return useAltFullName;
	}

	/**
	 * Returns the first non-null value that contains the filter at a word start, or, for a filter
	 * with '@', begins with it; values must be non-null.
	 */
	private String getMatchingValue(List values, String filter) {
		String match = null;
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			String value = (String) iter.next();
			if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
				TypeaheadIpcLogger.get().finest("Alias Value = " + value);
			if (value == null)
				continue;
			if (containsFragment(value, filter) || (filter.indexOf("@") != -1)
					&& (beginsWithFragment(value, filter))) {
				match = value;
				break;
			}
		}
		return match;
	}

	/**
	 * Matches the escaped filter at a word boundary, ignoring case, within the part before the
	 * first '@' or '/' (when that is not the first character); "Jane Doe/Acme" matches "do" but
	 * not "oe". "CN=" and "EMAIL=" forms never match. Because the '@' part is cut off, '@' filters
	 * need beginsWithFragment instead.
	 */
	private boolean containsFragment(String name, String filter) {

		boolean ret = false;

		if (!isNotesCanonical(name) && !isNotesEmail(name)) {
			Pattern p = Pattern.compile("\\b" + toRegExStr(filter),
					Pattern.CASE_INSENSITIVE);
			Matcher m = null;
			String strToMatch = null;
			if (name.indexOf("@") > 0)
				strToMatch = name.substring(0, name.indexOf("@"));
			else if (name.indexOf("/") > 0)
				strToMatch = name.substring(0, name.indexOf("/"));
			else
				strToMatch = name;
			m = p.matcher(strToMatch);
			if (m.find())
				ret = true;
		}

		return ret;

	}

	/**
	 * True when any slash-separated part of the name is "null", ignoring case, as in "null/Acme",
	 * "Jane/null" or "Jane/null/Acme".
	 */
	private boolean containsNull(String str) {
		boolean ret = false;
		String test = str.toLowerCase();
		if (test.startsWith("null/") || test.endsWith("/null"))
			ret = true;
		else {
			Pattern p = Pattern.compile("/null/", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(test);
			if (m.find())
				ret = true;
		}

		return ret;
	}

	// Checks to see if a string is present as an initial substring
	private boolean beginsWithFragment(String name, String filter) {
		boolean ret = false;

		if (name != null && filter != null) {

			if (name.toLowerCase().indexOf(filter.toLowerCase()) == 0)
				ret = true;
		}

		return ret;

	}

	/**
	 * Only the all-upper or all-lower "cn=" prefix counts; mixed case such as "Cn=" does not.
	 */
	private boolean isNotesCanonical(String name) {
		boolean ret = false;

		if (name != null && (name.startsWith("cn=") || name.startsWith("CN=")))
			ret = true;

		return ret;

	}

	private boolean isNotesEmail(String name) {
		boolean ret = false;

		if (name != null
				&& (name.startsWith("EMAIL=") || name.startsWith("email=")))
			ret = true;

		return ret;

	}

	// Escapes regex special characters so any string can be used as a
	// pattern fragment.
	public static String toRegExStr(String str) {
		String regExStr = null;

		if (str != null) {
			StringBuffer sb = new StringBuffer();
			String c = null;
			int i = 0;
			int len = str.length();

			for (i = 0; i < len; ++i) {
				c = str.substring(i, i + 1);
				// Escapes . * \ ? ( ) { } [ ] | + ^ $; "a.b" becomes a\.b. Null input gives null.
				if (".*\\?(){}[]|+^$".indexOf(c) >= 0)
					sb.append("\\" + c);
				else
					sb.append(c);

			}
			regExStr = sb.toString();
		}

		return regExStr;

	}

	// Check if the requested type matches the returned type
	private boolean isCorrectType(int queryType, List attributes) {
		String compareString;
		boolean isCorrectType = false;

		compareString = getEntryType(attributes);
		if (compareString == null)
			return isCorrectType;
		if (queryType == 1
				&& (compareString.equals(PERSON)
						|| compareString.equals(GROUP) || compareString
						.equals(DATABASE)))
			isCorrectType = true;
		else if (queryType == 2
				&& compareString.equals(DATABASE))
			isCorrectType = true;
		return isCorrectType;
	}

	// Get the Type attribute from the attributes list
	private String getEntryType(List attributes) {
		// Returns the first value of the exactly named type attribute, or an empty string when it
		// is missing or has no values.
		String entryType = "";
		Iterator attrIterator = attributes.iterator();
		while (attrIterator.hasNext()) {
			NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
			if (!nameAttrib.getName().equals(TYPE))
				continue;
			List typeList = nameAttrib.getValues();
			if (typeList != null && !typeList.isEmpty())
				entryType = (String) typeList.get(0);
			break;
		}
		return entryType;
	}

	// Get the mail domain value from the attributes list
	private String getMailDomain(List attributes) {
		String mailDomain = "";
		Iterator attrIterator = attributes.iterator();
		while (attrIterator.hasNext()) {
			NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
			if (!nameAttrib.getName().equals(MAILDOMAIN))
				continue;
			List values = nameAttrib.getValues();
			if (values != null && !values.isEmpty())
				mailDomain = (String) values.get(0);
			break;
		}
		return mailDomain;
	}

	// Get the Form value from the attributes list
	private String getForm(List attributes) {
		String form = "";
		Iterator attrIterator = attributes.iterator();
		while (attrIterator.hasNext()) {
			NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
			if (!nameAttrib.getName().equals(FORM))
				continue;
			List values = nameAttrib.getValues();
			if (values != null && !values.isEmpty())
				form = (String) values.get(0);
			break;
		}
		return form;
	}

	// Get the values of Global DB attribute ($DPABDIPNAME).
	private List<String> getDIPNames(List attributes) {
		// Returns the $DPABDIPNAME value list as given by the attribute, or null when the match
		// has no such attribute.
		List dipNames = null;
		Iterator attrIterator = attributes.iterator();
		while (attrIterator.hasNext()) {
			NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
			if (nameAttrib.getName().equals(DPABDIPNAME)) {
				dipNames = nameAttrib.getValues();
				break;
			}
		}
		return dipNames;
	}

	/**
	 * Reads the setting on every call and refills the one instance list it returns, so a list held
	 * by a caller changes on the next call. A missing setting gives [JobTitle]; an empty value or
	 * "internetaddress" gives an empty list; otherwise comma-separated names are trimmed and
	 * lower-cased, so "JobTitle, Department" gives [jobtitle, department].
	 */
	private List getTypeDownAttri() {

		ManagedSettingsScope scope = new ManagedSettingsScope();

		String typeDownAttri = scope.getNode("com.ibm.notes.desktopsets")
				.get(STR_TypeDownAttr, null);

		if (typeDownAttri == null) {
			// The setting is missing; use the default value JobTitle
			_ListOfTypeDropDownAttr.clear();
			_ListOfTypeDropDownAttr.add(JOBTITLE);
		} else {
			_ListOfTypeDropDownAttr.clear();
			if ((!"".equals(typeDownAttri))
					&& (!INTERNETADDRESS.equalsIgnoreCase(typeDownAttri))) {
				String[] resultList = typeDownAttri.split(STR_COMMA);
				for (int ikk = 0; ikk < resultList.length; ikk++) {
					String tempAttri = (resultList[ikk]).toLowerCase().trim();
					if (!"".equals(tempAttri))
						_ListOfTypeDropDownAttr.add(tempAttri);
				}
			}
		}
		return _ListOfTypeDropDownAttr;
	}

	/**
	 * Reads the "ShowNotesIdIfNoDomain" desktop setting once and caches it.
	 * 
	 * @return the setting value, true by default
	 */
	private boolean getIniShowNotesIDIfNoDomain() {
		// Read once per instance; later changes to the setting are not seen by this instance.
		if (!_bShowNotesIdIfNoDomainInited) {
			ManagedSettingsScope scope = new ManagedSettingsScope();
			_bShowNotesIdIfNoDomain = scope
					.getNode("com.ibm.notes.desktopsets").getBoolean(
							STR_ShowNotesIDIfNoDomain, true);
			_bShowNotesIdIfNoDomainInited = true;
		}
		return _bShowNotesIdIfNoDomain;
	}

	// Get the type down attribute values joined by ", "
	private String getTypeDownAttriValue(List attributes) {
		// Joins the first values of the configured type-down attributes in configured order with
		// ", ", using the placeholder for any missing or empty value; with [jobtitle, department]
		// and only jobtitle "Manager" present it returns "Manager, \" \"". Names are compared
		// case-sensitively, and an empty configuration returns null.
		String returnValue = null;
		Iterator attrIterator = attributes.iterator();

		List typeDownAttributes = getTypeDownAttri();

		if (typeDownAttributes != null && typeDownAttributes.size() > 0) {
			String[] typeDownValues = new String[typeDownAttributes
					.size()];
			while (attrIterator.hasNext()) {
				NameAttribute nameAttrib = (NameAttribute) attrIterator.next();
				for (int i = 0; i < typeDownAttributes.size(); i++) {
					if (nameAttrib.getName().equals(typeDownAttributes.get(i))) {
						List values = nameAttrib.getValues();
						if (values != null && !values.isEmpty()) {
							if (values.get(0) == null)
								typeDownValues[i] = STR_EmptyWithDoubleQuotationMarks;
							else
								typeDownValues[i] = (String) values.get(0);
						} else
							typeDownValues[i] = STR_EmptyWithDoubleQuotationMarks;
						break;
					}
				}
			}
			returnValue = (typeDownValues[0] == null) ? STR_EmptyWithDoubleQuotationMarks
					: typeDownValues[0];

			for (int i = 1; i < typeDownAttributes.size(); i++) {
				returnValue += commaSpace
						+ ((typeDownValues[i] == null) ? STR_EmptyWithDoubleQuotationMarks
								: typeDownValues[i]);
			}
			return returnValue;
		}

		return returnValue;
	}

	private boolean useEmailAsDisplayName(String returnVal,
			List attributes, String mailDomain) {
		// True for a name without '@', with an empty or null mail domain, on an entry that is not
		// a group.
		boolean useEmailAsDisplayName = false;
		if (returnVal != null && returnVal.indexOf("@") == -1
				&& (mailDomain == null || (mailDomain.length() == 0))) {
			String entryType = getEntryType(attributes);
			// Groups never use the email as display name
			if (entryType != null && entryType.equalsIgnoreCase(GROUP))
				useEmailAsDisplayName = false;
			else
				useEmailAsDisplayName = true;

		}
		return useEmailAsDisplayName;
	}

	/*
	 * An object of this class will be used to take care of multiple email
	 * addresses for a single common name
	 */

	public static final class SecondaryEmailInfo {

		/**
		 * Per-match collector filled by collectSecondaryEmails and read by setOtherEmails and
		 * getEmailAddressLabel.
		 */
		public String mailAddress = null;
		public List secondaryEmails = null;

		// Using Map<String, ArrayList>
		// Key: email address and value : corresponding labels
		public Map attribMap = null;

		// Map<String, String>
		public Map eLabelMap = null;

		/**
		 * All three containers start non-null, which collectSecondaryEmails and getELabel rely on.
		 */
		public SecondaryEmailInfo() {
			secondaryEmails = new ArrayList();
			attribMap = new HashMap();
			eLabelMap = new HashMap();
		}
	}

	/**
	 * Directory-catalog lookup (isDIRCAT true); as in getRemoteData, the caller's options are
	 * replaced by defaults, and results are sorted alphabetically.
	 */
	public ServiceQueryResult[] getDircatData(String filter, int filterWhat,
			String altLang, TypeaheadOptions options) {
		Map lookup;
		lookup = getNamelookupMap(filter, false, true, false, filterWhat,
				altLang, new TypeaheadOptions());
		Collection values = lookup.values();
		ServiceQueryResult[] temp = (ServiceQueryResult[]) values
				.toArray(new ServiceQueryResult[] {});

		return getSortedResult(temp);
	}

	/**
	 * Same flow as the people branch of getLocalData but with the non-directory-catalog flag set;
	 * there is no topic branch, so filterWhat 3 or any other value returns null.
	 */
	public ServiceQueryResult[] getLocalwithoutDircatData(String filter,
			int filterWhat, String altLang, TypeaheadOptions options) {

		if (filter == null || "".equals(filter))
			return new ServiceQueryResult[0];

		Map lookup;
		String keyStrings[];
		ServiceQueryResult result[] = null;
		ServiceQueryResult sResult[] = null;
		switch (filterWhat) {
		case 1:
		case 2:

			if (dipTableSet == null) {
				DIPMember[] dip = getTopNPeople();
				dipTableSet = getDipTableSet(dip);
			}

			// Local lookup with isNonDIRCAT true; keys are built as in getLocalData, so the DIP
			// weighting and de-duplication below apply unchanged.
			lookup = getNamelookupMap(filter, false, false, true, filterWhat,
					altLang, options);

			// As in getLocalData, a lone match skips weighting and de-duplication.
			if (lookup.size() == 1) {
				Collection values = lookup.values();
				Iterator iValues = values.iterator();

				Object next = iValues.next();
				result = new ServiceQueryResult[] { (ServiceQueryResult) next };
				return result;

			}

			Set keys = lookup.keySet();
			// get persons from nl results array
			List lookupPersons = new ArrayList();
			int cc = 0;
			for (Iterator cursor = keys.iterator(); cursor.hasNext(); cc++) {
				String nextName = cursor.next().toString();
				ServiceQueryResult qResult = (ServiceQueryResult) lookup
						.get(nextName);
				if (qResult instanceof ServiceQueryResult) {
					ServiceQueryResult serviceResult = qResult;
					Object key = serviceResult.getData();
					if (key instanceof IPerson) {
						IPerson person = (IPerson) key;
						lookupPersons.add(person);
					}
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
						TypeaheadIpcLogger.get().finest(
								" lookupPersons [" + cc + "] : "
										+ ((IPerson) key).getDisplayName());
				}
			}

			// Weigh the lookup results by their DIP ranking
			Map lookupMap = getDIPMap(lookupPersons,
					getTopNPeople());

			// Keys are weighted and ordered exactly as in getLocalData; see the comments there for
			// the normalization and the zero default.
			keyStrings = (String[]) keys.toArray(new String[] {});

			HashMap sortingOrder = new HashMap();

			for (int i = 0; (keyStrings != null) && (i < keyStrings.length); i++) {
				String personAlias = (keyStrings[i] == null) ? null
						: keyStrings[i].toString();
				personAlias = (personAlias == null) ? null : personAlias
						.toLowerCase();
				if (personAlias != null && personAlias.length() > 0) {
					personAlias = parse82xAddress(personAlias);
					personAlias = makeNameCanonical(personAlias);
				}

				Double weightageValue = 0.0;

				if (lookupMap.get(personAlias) != null) {
					weightageValue = Double.parseDouble(lookupMap.get(
							personAlias).toString());
				}

				if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
					TypeaheadIpcLogger.get().finest(
							" dipMap personAlias [" + i + "] : " + personAlias);

				sortingOrder.put(keyStrings[i], weightageValue);

			}

			ArrayList sortedNamesSet = new ArrayList();
			sortedNamesSet.addAll(sortingOrder.entrySet());
			Collections.sort(sortedNamesSet, new DIPVectorEntryComparator());
			Map.Entry[] entries = null;
			entries = (Map.Entry[]) sortedNamesSet.toArray(new Map.Entry[] {});

			keyStrings = new String[entries.length];
			result = new ServiceQueryResult[entries.length];
			int c = 0;
			for (Iterator cursor = sortedNamesSet.iterator(); cursor.hasNext(); c++) {
				Map.Entry entry = (Map.Entry) cursor.next();
				if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST))
					TypeaheadIpcLogger.get().finest(
							" sortedNamesSet [" + c + "] : " + entry.getKey()
									+ "=" + entry.getValue());
				keyStrings[c] = (String) entry.getKey();
			}

			c = 0;

			List existingList = null;
			if (options.isCommonNameOnly())
				existingList = new ArrayList();

			for (int i = 0; (keyStrings != null) && (i < keyStrings.length); i++) {

				ServiceQueryResult qResult = (ServiceQueryResult) lookup
						.get(keyStrings[i]);
				if (options.isCommonNameOnly()) {
					if (qResult != null && qResult.getData() instanceof IPerson) {
						IPerson p = (IPerson) qResult.getData();
						if (p.getDisplayName() != null) {
							String dispName = p.getDisplayName().toLowerCase();

							if (!existingList.contains(dispName)) {
								result[c] = qResult;
								existingList.add(dispName);
								c++;
							}
						}
					}

				} else {
					result[c] = qResult;
					c++;
				}
			}
			// Trims to the c results kept by the common-name de-duplication; otherwise the full
			// ranked array is returned.
			if (options.isCommonNameOnly()) {
				sResult = new ServiceQueryResult[c];
				for (int i = 0; i < c; i++)
					sResult[i] = result[i];
			} else
				sResult = result;

			break;

		default:
			break;
		}

		if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) {
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					ServiceQueryResult item = result[i];
					if (item != null)
						TypeaheadIpcLogger.get().finest(
								new StringBuffer("NL RESULTS:").append(
										item.getResult()).toString());
				}
			}
		}

		return sResult;
	}

}
