/*
 * Builds ranked type-ahead suggestions for people, groups and databases by running a Notes name
 * lookup, turning each accepted match into a Person wrapped in a ServiceQueryResult, and ordering
 * the results by weights from the DIP query service. getNamelookupMap is the shared core: it calls
 * getNameLookup, picks a display name and display id for each match from its attributes and the
 * search fragment, and gathers secondary addresses through collectSecondaryEmails and
 * setOtherEmails. getRemoteData and getDircatData sort that map by result string. getLocalData and
 * getLocalwithoutDircatData instead merge DIP member weights through getDIPMap and sort by weight,
 * and getLocalData also appends matching DIP subject terms. The query service, the lookup delegate
 * and the DIP id set are static and shared by all instances, while the type-down list and flags
 * are per-instance state rewritten during each lookup.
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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Data Provider class that is used as the data model for the Typeahead UI implementation.
 * It combines name lookup results with the weights of the DIP table.
 */
@SuppressWarnings("unchecked")
public class SearchBarTypeAheadDataProvider
{
    // Name-lookup attributes
    private static final String SHORTNAME = "shortname";
    /**
     * Attribute and entry-type names used both in the lookup request and when reading match
     * attributes. Most reads compare with equalsIgnoreCase, but getEntryType, getMailDomain,
     * getForm and getDIPNames use exact equals, so TYPE, MAILDOMAIN, FORM and DPABDIPNAME must
     * match the case the lookup returns. PERSON, GROUP and DATABASE are compared with the value of
     * the type attribute, not with attribute names.
     */
    private static final String FULLNAME = "fullname";
    private static final String LISTNAME = "listname";
    private static final String INTERNETADDRESS = "internetaddress";
    private static final String MAILADDRESS = "mailaddress";
    private static final String MAILDOMAIN = "maildomain";
    private static final String TYPE = "type";
    private static final String FORM = "Form";
    private static final String PERSON = "Person";
    private static final String GROUP = "Group";
    private static final String DATABASE = "Database";
    private static final String ALTNAME = "AltFullName";
    private static final String ALTLANG = "AltFullNameLanguage";
    private static final String DPABDIPNAME = "$DPABDIPNAME";
    
    // Default drop down attribute setting as "Job Title"  
    private static final String JOBTITLE = "JobTitle";
    
    // Variables used within the code
    private static final String STR_COMMA = ",";
    /**
     * Separator used when joining several address labels in getEmailAddressLabel and several
     * type-down values in getTypeDownAttriValue; STR_COMMA alone splits the settings list and the
     * language list.
     */
    private static final String commaSpace = ", ";
    
    /**
     * Upper bound on the DIP members requested by getTopNPeople and on the terms requested by
     * getSortedSubjectResult.
     */
    private static final int dpabNumberOfEntries = 4000;

    /**
     * Static, so one query service is shared by every instance; the constructor resets it to null
     * and getDipService recreates it on the next use.
     */
    private static QueryService _dipService = null;
    /**
     * Assigned a new NotesDelegateFactory each time getNameLookupDelegate runs while the delegate
     * is still null.
     */
    private static IServiceFactory _factory;
    /**
     * Static delegate shared by every instance; once obtained it is kept, while a failed request
     * leaves it null so the next call asks the factory again.
     */
    private static INameLookupDelegate _nameLookupDelegate;
    
    /**
     * Instance list that getTypeDownAttri clears and refills from the managed settings on every
     * call; the same list object is returned each time, so a caller holding it sees it change on
     * the next read.
     */
    private List _ListOfTypeDropDownAttr = new ArrayList();
    /**
     * Key of the managed setting, under the com.ibm.notes.desktopsets node, that lists the
     * attributes whose values replace the display id.
     */
    private static final String STR_TypeDownAttr = "TYPEDROPDOWNATTR";
    /**
     * Placeholder written for a configured type-down attribute that has no value; getDisplayId
     * treats a joined value equal to it as no value at all.
     */
    private static final String STR_EmptyWithDoubleQuotationMarks = "\" \"";
    
    // Secondary email address attributes
    private static final String EMAIL1 = "email_1";
    /**
     * Together with EMAIL1 and EMAIL5, these five attribute names hold secondary addresses; each
     * pairs by position with ELABEL1 to ELABEL5, which getEmailAddressLabel uses to label the
     * address, falling back to a resource text.
     */
    private static final String EMAIL2 = "MiscPhone1";
    private static final String EMAIL3 = "MiscPhone2";
    private static final String EMAIL4 = "MiscPhone3";
    private static final String EMAIL5 = "email_5";
    
    // Labels of the secondary email addresses
    private static final String ELABEL1 = "ELabel1";
    /**
     * Requested from the lookup in getNameLookup so that collectSecondaryEmails can record their
     * first values as custom labels.
     */
    private static final String ELABEL2 = "ELabel2";
    private static final String ELABEL3 = "ELabel3";
    private static final String ELABEL4 = "ELabel4";
    private static final String ELABEL5 = "Elabel5";
    
    /**
     * Resource text appended after the alias in getDisplayId when a person entry has neither an
     * internet nor a mail address; resolved once, when the class is loaded.
     */
    private static final String NO_EMAIL = Activator.getResourceString("str.typeahead.ipc.no.email");

    /**
     * Managed-setting key read by getIniShowNotesIDIfNoDomain; when true, remote lookups keep the
     * Notes name instead of replacing a domain-less entry with its address.
     */
    private static final String STR_ShowNotesIDIfNoDomain = "ShowNotesIdIfNoDomain";
    /**
     * Holds the default true until the setting has been read; the flag below records that the read
     * happened, so it runs at most once per instance.
     */
    private boolean _bShowNotesIdIfNoDomain = true; 
    private boolean _bShowNotesIdIfNoDomainInited = false; 
    /**
     * Written by getDisplayId for the match being built and copied into that Person right after,
     * so it only has meaning between those two calls.
     */
    private boolean _bTypeDownAttriStatus = false;
    
    // used to hold a static reference to the DIP table
    private static Set dipTableSet = null;

    
    /**
     * SearchBarTypeAheadDataProvider constructor
     */
    public SearchBarTypeAheadDataProvider()
    {
        // Because _dipService is static, constructing any instance discards the query service
        // shared by all of them; getDipService creates a new QueryServiceImpl on its next call.
        _dipService = null;
    }

    /**
     * Returns the name lookup delegate, created on first use.
     * @return
     */
    private INameLookupDelegate getNameLookupDelegate() 
    {
        // Lazy creation. A ServiceException is logged at SEVERE and leaves the delegate null, so
        // getNameLookup must handle a null delegate, and the next call tries the factory again.
        if (_nameLookupDelegate == null) 
        {
            _factory = new NotesDelegateFactory();
            try 
            {
                _nameLookupDelegate = 
                    (INameLookupDelegate)_factory.getService(INameLookupDelegate.class);
            } 
            catch (ServiceException e) 
            {
                if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
                {
                    TypeaheadIpcLogger.get().log(Level.SEVERE, Activator.getResourceString("error.typeahead.ipc.namelookup.delegate"), e);
                }

            }
        }
        // Null when the factory could not supply the delegate.
        return _nameLookupDelegate;
    }

    /**
     * Returns the DIP query service, created on first use.
     * @return
     */
    private static QueryService getDipService() 
    {
        // Created on first use, and again after any constructor call has reset the shared field.
        if (_dipService == null) 
        {
            _dipService = new QueryServiceImpl();
        }
        return _dipService;
    }

    /**
     * Returns remote name lookup matches, sorted by their result string
     * @param searchString
     * @param lookupType
     * @param altLanguages
     * @return
     */
    public ServiceQueryResult[] getRemoteData(String searchString, int lookupType, String altLanguages)
    {
        // Remote lookup: isRemote true, no directory-catalog flags, and a freshly constructed
        // TypeaheadOptions. The map keys are abbreviated names; only the values are kept.
        Map nameLookup = getNamelookupMap(searchString, true, false, false, lookupType, altLanguages, new TypeaheadOptions());
        Object[] tempResult = nameLookup.values().toArray(new ServiceQueryResult[0]);
        // Duplicates by result string collapse and the rest come back in string order.
        return getSortedResult((ServiceQueryResult[])tempResult);
    }
    
    /**
     * Returns a sorted result
     * @param results
     * @return
     */
    private ServiceQueryResult[] getSortedResult(ServiceQueryResult[] results) 
    {
		// Keyed by getResult(), so results with the same string collapse into one and the later
		// one in the array wins.
		Map map = new HashMap();
		for(int i = 0; results != null && i < results.length; i++) 
		{
			ServiceQueryResult oneResult = results[i];
			map.put(oneResult.getResult(), oneResult);
		}
		// The TreeSet orders keys by String.compareTo, which is case-sensitive: for results "Bob",
		// "ann", "Bob" the output holds two results, "Bob" before "ann", since upper-case letters
		// sort first.
		Set sortedSet=new TreeSet();
		sortedSet.addAll(map.keySet());
		// Sized from the map, so the returned array is shorter than the input when duplicates were
		// collapsed; a null input array gives an empty array.
		results = new ServiceQueryResult[map.size()];
		
		int j=0;
		Iterator iterator = sortedSet.iterator();
		while(iterator.hasNext()) 
		{
			String key = iterator.next().toString();
			results[j++] = (ServiceQueryResult) map.get(key);
		}
		return results;
    }
    
    /**
     * Returns the top N people from DIP
     * @return
     */
    private static DIPMember[] getTopNPeople() 
    {
        // Stays null when the service throws DIPException; callers pass that null on, and
        // getDipTableSet and getTopNPeopleMap then build nothing from it.
        DIPMember topNResult[] = null;
 
        try 
        {
            // Asks for at most dpabNumberOfEntries members of the default user; the third argument
            // is passed as 0.
            topNResult = getDipService().getTopNPeople(NotesMailContentConverter.getDefaultUser(), dpabNumberOfEntries, 
                    0);
        } 
        catch (DIPException e) 
        {
            if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
            {
                TypeaheadIpcLogger.get().log(Level.SEVERE, Activator.getResourceString("error.typeahead.ipc.dip.table"), e);
            }
        }
        return topNResult;
    }

    /**
     * Returns local name lookup matches sorted by their DIP weights, followed by
     * the matching subject terms
     * @param searchString
     * @param lookupType
     * @param altLanguages
     * @param options
     * @return
     */
    public ServiceQueryResult[] getLocalData(String searchString, int lookupType, String altLanguages, TypeaheadOptions options) 
    {
    	// A null or empty search returns an empty array before any DIP or lookup work.
    	if (searchString==null || "".equals(searchString)) 
    	{
    		return new ServiceQueryResult[]{};
    	}
    	
    	Map nameLookup = null;
		
		// Sorted Combined Term and Name matches
		ServiceQueryResult[] sortedTermNested = null;
		
		// Returned matches
		ServiceQueryResult[] result = null;
		
		Map outNameMatches = null;
		List lookupPersons = null;
		
        // Only lookup type 4 is handled; any other type falls to default and the method returns
        // null.
        switch(lookupType)
        {
	        case 4:
                // No need to obtain table again if we already have it
                if(dipTableSet == null) 
                {
                    // dipTableSet is static and built once. It must exist before the lookup below,
                    // because setOtherEmails, run inside getNamelookupMap, checks secondary
                    // addresses against it in common-name mode and skips every address while it is
                    // null.
                    dipTableSet = getDipTableSet(getTopNPeople());
                }
                
	        	// Get Data from NameLookup
                nameLookup = getNamelookupMap(searchString, false, false, false, lookupType, altLanguages, options);
                // Keys are abbreviated names or, for local non-group entries with a mail address,
                // abbreviated lower-cased mail addresses; the local path has already merged
                // persons sharing an internet address.
                int count = nameLookup.size();
                
                //perf for single result
                if(count == 1) 
                {
                    // With exactly one match no DIP weighting is done and no subject terms are
                    // appended; that single result is returned as it is.
                    Set nameLookupValues = nameLookup.entrySet();
                    result = new ServiceQueryResult[1];
                    Iterator itr = nameLookupValues.iterator();
                    while (itr.hasNext()) 
                    {
                        Map.Entry mapEntry = (Map.Entry)(itr.next());
                        ServiceQueryResult singleMatch = (ServiceQueryResult)(mapEntry.getValue());
                        result[0] = singleMatch;
                    }
                } 
                else 
                {
                    // Entries from Name lookup
                    outNameMatches = nameLookup;
                    // Its iteration order seeds computedNames below, but the final order comes
                    // only from the weight sort.
                    Set unsortedNames = outNameMatches.keySet();

                    lookupPersons = new ArrayList();
                    int personIdx = 0;
                    Object tempObject = null;
                    for (Iterator it = unsortedNames.iterator(); it.hasNext();) 
                    {
                        String personAlias = (String) it.next();
                        tempObject = outNameMatches.get(personAlias);
                        // Each value is the ServiceQueryResult wrapping the Person built for that
                        // match; only IPerson data is handed to getDIPMap.
                        if (tempObject instanceof ServiceQueryResult) 
                        {
                            tempObject = ((ServiceQueryResult) tempObject).getData();
                            if (tempObject instanceof IPerson) 
                            {
                                lookupPersons.add((IPerson) tempObject);
                            }
                            if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                            {
                                TypeaheadIpcLogger.get().finest(" lookupPersons [" + personIdx + "] : " + ((IPerson) tempObject).getDisplayName());
                            }
                        }
                        personIdx++;
                    }
                    // Any matches from Name lookup are mapped to matches in DIP table and a Map is returned
                    Map dipPersonsWeightsMap = getDIPMap(lookupPersons, getTopNPeople());
                    // Store unsorted Data from name lookup in an array
                    String[] computedNames = (String[])unsortedNames.toArray(new String[0]);
                    // computedWeights maps the name lookup keys to their dip weights
                    Map computedWeights = new HashMap();
                    // Each lookup key is normalised as getTopNPeopleMap normalises DIP ids: lower
                    // case, the address between angle brackets, then makeNameCanonical. Key "Ann
                    // Lee <ann@acme>" becomes "ann", whose weight is looked up; keys with no DIP
                    // entry get 0.0.
                    double doubleWeight = 0;
                    // Parsing the name lookup items and checking if these exist in the DIP Table
                    for (int i=0; computedNames != null && i< computedNames.length; i++) 
                    {
                        String computedName = (computedNames[i] == null ? null : computedNames[i].toString());
                        String normalizedNamePerson = (computedName == null ? null : computedName.toLowerCase());
                        if (normalizedNamePerson != null && normalizedNamePerson.length() > 0)
                        {
                            normalizedNamePerson = makeNameCanonical(parse82xAddress(normalizedNamePerson));
                        }

                        doubleWeight = 0.0;
                        if (dipPersonsWeightsMap.get(normalizedNamePerson) != null) 
                        {
                            Object dipObject = dipPersonsWeightsMap.get(normalizedNamePerson);
                            String weightText = dipObject.toString();
                            // The weight is read back through its string form, so whatever number
                            // type the map holds is accepted.
                            doubleWeight = Double.parseDouble(weightText);
                        }
                        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                        {
                            TypeaheadIpcLogger.get().finest(" dipMap personAlias [" + i + "] : " + normalizedNamePerson);
                        }
                        // Keyed by the original, un-normalised lookup key so the sorted keys can
                        // fetch their results from nameLookup again.
                        computedWeights.put(computedName, doubleWeight);
                    }
                    
                    // Sort the name lookup keys by their dip weights
                    List dippairs = new ArrayList();
                    dippairs.addAll(computedWeights.entrySet());
                    // DIPVectorEntryComparator decides the order of these key/weight entries, and
                    // that order becomes the order of the suggestions.
                    Collections.sort(dippairs, new DIPVectorEntryComparator());
                    String mysortedNames[] = new String[dippairs.size()];
                    Iterator pairIterator;

                    DIPTerm[] sortedTerms = null;
                    
                    try 
                    {
                        // A DIPException only prints its stack trace; sortedTerms stays null and
                        // the result then holds name matches only.
                        sortedTerms = getSortedSubjectResult();
                    } 
                    catch (DIPException e) 
                    {
                        e.printStackTrace();
                    }
                    
                    if(sortedTerms != null) 
                    {
                        // Sized for every name plus every term; sortNestedIdx counts the slots
                        // actually filled and the array is trimmed afterwards.
                        sortedTermNested = new ServiceQueryResult[mysortedNames.length + sortedTerms.length];
                    } 
                    else 
                    {
                        sortedTermNested = new ServiceQueryResult[mysortedNames.length];
                    }
                    
                    pairIterator = dippairs.iterator();
                    int mindex = 0;
                    while (pairIterator.hasNext()) 
                    {
                        Map.Entry mentry = (Map.Entry) pairIterator.next();
                        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                        {
                            TypeaheadIpcLogger.get().finest(" sortedNamesSet [" + mindex + "] : " + mentry.getKey() + "="
                                    + mentry.getValue());
                        }
                        // mysortedNames now holds the lookup keys in weight order.
                        mysortedNames[mindex++] = (String) mentry.getKey();
                    }
                    int sortNestedIdx = 0;
                    
                    List commonNamesList = null;
                    // Common-name mode keeps only the first result for each lower-cased display
                    // name; results are visited in weight order, so the highest-weighted one
                    // survives. Results whose data is not an IPerson, or has no display name, are
                    // dropped in this mode.
                    if (options.isCommonNameOnly()) 
                    {
                        commonNamesList = new ArrayList();
                    }
                    
                    for(int j=0; j < mysortedNames.length; j++) 
                    {
                        String key = mysortedNames[j];
                        ServiceQueryResult queryResult = (ServiceQueryResult) nameLookup.get(key);
                        if (options.isCommonNameOnly()) 
                        {
                            if (queryResult!=null && queryResult.getData()!=null && queryResult.getData() instanceof IPerson) 
                            {
                                IPerson oneIPerson = (IPerson) queryResult.getData();
                                if (oneIPerson.getDisplayName() != null) 
                                {
                                    String commonName = oneIPerson.getDisplayName().toLowerCase();
                                    if (!commonNamesList.contains(commonName)) 
                                    {
                                        sortedTermNested[sortNestedIdx] = queryResult;
                                        commonNamesList.add(commonName);
                                        sortNestedIdx++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Outside common-name mode every key is kept, so the first
                            // mysortedNames.length slots are all filled.
                            sortedTermNested[sortNestedIdx] = queryResult;
                            sortNestedIdx++;
                        }
                    }
                    
                    if (options.isCommonNameOnly()) 
                    {
                        // Copies only the filled prefix, cutting the tail left empty by dropped
                        // duplicates.
                        result = new ServiceQueryResult[sortNestedIdx];
                        for(int j=0; j < sortNestedIdx; j++) 
                        {
                            result[j] = sortedTermNested[j];
                        }
                    }
                    else
                    {
                        // result shares the array with sortedTermNested here, so the terms
                        // appended below are written into the same array before the final trim.
                        result = sortedTermNested;
                    }

                    // In mail scope a term qualifies when it has no UNID or its UNID equals the
                    // selected scope; in application scope the UNID must be present and equal.
                    // Both comparisons ignore case.
                    String selectedScope = SearchBarTypeaheadUtils.getApplicationUNIDforSelectedScope();
                    boolean isMailScopeSelected = SearchBarTypeaheadUtils.isMailScope();
                    if(sortedTerms != null) 
                    {
                        for(int k=0; k<sortedTerms.length; k++) 
                        {
                            if(isMailScopeSelected) 
                            {
                                if(sortedTerms[k] != null && (sortedTerms[k].getUNID() == null || sortedTerms[k].getUNID().equalsIgnoreCase(selectedScope))) 
                                {
                                    // Substring match ignoring case: for search "bud" the term "Q3
                                    // Budget" is appended as a SUBJECT result after all name
                                    // results.
                                    if(sortedTerms[k].toString().toLowerCase().indexOf(searchString.toLowerCase()) != -1) 
                                    {
                                        sortedTermNested[sortNestedIdx++] = new ServiceQueryResult(sortedTerms[k].toString(), ServiceQueryResult.TYPE.SUBJECT);
                                    }
                                }
                            }
                            else 
                            { // Application scope
                                if(sortedTerms[k] != null && sortedTerms[k].getUNID() != null && sortedTerms[k].getUNID().equalsIgnoreCase(selectedScope)) 
                                {
                                    if(sortedTerms[k].toString().toLowerCase().indexOf(searchString.toLowerCase()) != -1) 
                                    {
                                        sortedTermNested[sortNestedIdx++] = new ServiceQueryResult(sortedTerms[k].toString(), ServiceQueryResult.TYPE.SUBJECT);
                                    }
                                }
                            }
                        }
                        
                        // Runs whenever terms were fetched, so it also replaces a common-name
                        // result built above with the same names followed by the matching terms.
                        result = new ServiceQueryResult[sortNestedIdx];
                        for(int j=0; j < sortNestedIdx; j++) 
                        {
                            result[j] = sortedTermNested[j];
                        }
                    	
                    }
                }
                break;
            default:
                break;
        }
        
        // Every branch returns result; the FINEST branch only logs the untrimmed array first,
        // skipping its empty slots.
        if(TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
        {
        	if(sortedTermNested != null)
        	{
	        	for(int i=0; i < sortedTermNested.length; i++)
	        	{
	        		ServiceQueryResult queryResult = sortedTermNested[i];
	        		if (queryResult != null)
	        		{
	        			TypeaheadIpcLogger.get().finest( new StringBuffer("NL RESULTS:")
	        				.append(queryResult.getResult()).toString());
	        		}
	        		
	        	}
	        	return result;
        	}
        	else
        	{
        		return result;
        	}
        }    
        else
        {
        	return result;
        }
    }
    
    
    /**
     * Returns the address between the last '<' and the following '>', if any
     * @param name
     * @return
     */
    private static String parse82xAddress(String name) 
    {
        String realName = name;
        int first = name.lastIndexOf("<");
        if (first != -1) 
        {
            int last = name.substring(first).indexOf(">");
            if(last==-1) {
                realName = name.substring(first + 1);
            }else
            {
                // last is relative to substring(first), so first is added back to get the absolute
                // end index.
                realName = name.substring(first + 1, last+first);
            }
           
        }
        return realName;
    }

    /**
     * Handling the dominoized names and converting it to a proper format.
     * We expect to have it in the format x@y.z. If the part after the '@'
     * has no '.', the domain part is removed.
     * @param name
     * @return
     */
    public static String makeNameCanonical(String name)
    {
        int atpos = name.indexOf("@");
        if (atpos!=-1) 
        {
            int domIdx = name.substring(atpos).indexOf(".");
            if (domIdx == -1)
            {
                // not a good domain in expected format, remove this part
                name = name.substring(0,atpos);
            }
        }
        return name;
    }

    /**
     * Returns the abbreviated form of a Notes name, or the name itself if it cannot be parsed
     * @param name
     * @return
     */
    public static String getAbbreviatedName(String name)
    {
        // Falls back to the input whenever the Name constructor rejects it or yields no
        // abbreviated form.
        String result = name;
        
        try
        {
            Name notesName = new Name(name);
            if (notesName != null)
            {
                String abbreviated = notesName.getAbbreviated();
                if (abbreviated != null)
                {
                    result = abbreviated;
                }
            }
        }
        catch (com.ibm.directoryservices.domino.NameSyntaxException e)
        {
            // do nothing
        }
        
        return result;
    }
    
    
    /**
     * Returns the DIP subject terms, merged by name and sorted by weight
     * @return
     * @throws DIPException
     */
    private DIPTerm[] getSortedSubjectResult() throws DIPException 
    {
        // The table built below is stored back into this singleton at the end, replacing what it
        // held.
        DipUpdateListener dipUpdateListener = DipUpdateListener.getInstance();
        dipUpdateListener.getCachedSubjectTable();
        // the cached table is not reused, the terms are always computed again
        DIPTerm sortedTerms[] = null;

        if(sortedTerms == null) 
        {
            Map termsMap = new HashMap();
            
            // Fetches at most dpabNumberOfEntries terms of the default user; a DIPException thrown
            // here propagates to getLocalData.
            DIPTerm termsMatches[] = getDipService().getTopNTerms(NotesMailContentConverter.getDefaultUser(),
                    dpabNumberOfEntries, 0);
            
            for (int i=0; termsMatches != null && i< termsMatches.length; i++) 
            {
                if(termsMatches[i] != null) 
                {
                    // Terms merge by toString(): a repeated term keeps the later DIPTerm object
                    // with the weights summed, so "budget" at 2.0 then at 3.5 leaves the second
                    // object at 5.5. setWeight changes the object the service returned.
                    if(!termsMap.containsKey(termsMatches[i].toString())) 
                    {
                        // Add term to termsMap
                        termsMap.put(termsMatches[i].toString(), termsMatches[i]);
                    }
                    else 
                    {
                        // Remove term from hash map and compute the weight
                        DIPTerm existingTerm = (DIPTerm) termsMap.get(termsMatches[i].toString());
                        double existingWeight = existingTerm.getWeight();
                        termsMap.remove(termsMatches[i].toString());
                        termsMatches[i].setWeight(existingWeight + termsMatches[i].getWeight());
                        termsMap.put(termsMatches[i].toString(), termsMatches[i]);
                    }
                }
            }
           
            List pairs = new ArrayList();
            pairs.addAll(termsMap.entrySet());
            // Sorted with the same comparator used for people, so terms follow the same weight
            // ordering.
            Collections.sort(pairs, new DIPVectorEntryComparator());

            sortedTerms = new DIPTerm[pairs.size()];
            int i = 0;
            while(i < pairs.size()) 
            {
                Map.Entry mentry = (Map.Entry) pairs.get(i);
                sortedTerms[i++] = (DIPTerm) mentry.getValue();
            }
            // Stored even when the table is empty.
            dipUpdateListener.setCachedSubjectTable(sortedTerms);
        }
        
        return sortedTerms;
    }

    /**
     * Builds the set of lower case DIP member ids, if not built yet
     * @param currentDipMembers
     * @return
     */
    private Set getDipTableSet(DIPMember[] currentDipMembers) 
    {
        if((dipTableSet == null || dipTableSet.size() == 0) && currentDipMembers != null) 
        {
            dipTableSet = new HashSet();
            for (int i = 0; i < currentDipMembers.length; i++)
            {
                if (currentDipMembers[i] == null) continue;
                
                String normalizedName = currentDipMembers[i].getID();
                if (normalizedName != null) 
                {
                    normalizedName = parse82xAddress(normalizedName);
                }
                if (normalizedName == null || "".equals(normalizedName)) continue;
                
                dipTableSet.add(normalizedName.toLowerCase());
            }
        }
        return dipTableSet;
    }

    /**
     * Maps the normalized DIP member ids to their summed weights
     * @param currentDipMembers
     * @return
     */
    private HashMap<String, Double> getTopNPeopleMap(DIPMember[] currentDipMembers) 
    {
        // Unlike getDipTableSet, ids are lower-cased before parsing and then canonicalised, and
        // weights of ids that normalise to the same key are summed: "Ann <ann@acme>" at 1.5 and
        // "ann@acme" at 2.0 both become "ann", giving 3.5. A null array gives an empty map.
        HashMap map = new HashMap();
        for (int i = 0; currentDipMembers != null && i < currentDipMembers.length; i++)
        {
            if (currentDipMembers[i] == null) continue;
            
            String normalizedName = currentDipMembers[i].getID();
            if (normalizedName != null) 
            {
                normalizedName = parse82xAddress(normalizedName.toLowerCase());
                normalizedName = makeNameCanonical(normalizedName);
            }
            if (normalizedName == null || "".equals(normalizedName)) continue;

            if (!map.containsKey(normalizedName))
            {
                map.put(normalizedName, currentDipMembers[i].getMemWeight());
            }
            else
            {
                // getMemWeight is unboxed and added; the entry is then replaced with the sum.
                Double summedWeight = (Double) map.get(normalizedName) + currentDipMembers[i].getMemWeight();
                map.remove(normalizedName);
                map.put(normalizedName, summedWeight);
            }
        }
        return map;

    }

    /**
     * Maps the DIP weights onto the mail addresses of the looked up persons
     * @param lookupPersons
     * @param currentDipMembers
     * @return
     */
    private Map getDIPMap(List<IPerson> lookupPersons, DIPMember[] currentDipMembers) 
    {
        // Starts from the normalised DIP weights. With a null member array this map is empty and
        // is returned without any person merging or abbreviation step.
        HashMap map = getTopNPeopleMap(currentDipMembers);
        
        if (currentDipMembers != null) 
        {
            if (lookupPersons != null) 
            {
                for (int i = 0; i < lookupPersons.size(); i++) 
                {
                    List dipNames = lookupPersons.get(i).getDIPNames();
                    // Persons whose mail address normalises to null contribute nothing.
                    Object normalizedMailAddress = NotesMailContentConverter.normalize(lookupPersons.get(i).getMailAddress());
                    double allDipWeight = 0;
                    
                    // If raw mail address is null, do nothing.
                    if (normalizedMailAddress != null) 
                    {
                        // Keyed with the same lower case, angle-bracket and canonical steps as the
                        // DIP ids, so it can be compared with map keys.
                        String mailAddressCanonical = makeNameCanonical(parse82xAddress(normalizedMailAddress.toString().toLowerCase())); 
                        // With DIP names, every name whose normalised form differs from the mail
                        // key has its weight pulled out of the map and summed; names weighted 2.0
                        // and 1.0 give 3.0, which is added to the mail-address key or creates it.
                        // A DIP name equal to the mail key is left, since its weight already sits
                        // there.
                        if (dipNames != null && dipNames.size() > 0) 
                        {
                            for (int j = 0; j < dipNames.size(); j++) 
                            {
                                Object normalizedDipName = NotesMailContentConverter.normalize((String) dipNames.get(j));
                                String dipNameNormalized = ""; 
                                
                                if(normalizedDipName != null) 
                                {
                                    dipNameNormalized = makeNameCanonical(parse82xAddress(normalizedDipName.toString().toLowerCase()));
                                }
                                
                                // Check for equality
                                if (!mailAddressCanonical.equalsIgnoreCase(dipNameNormalized))
                                {
                                    if (map.containsKey(dipNameNormalized)) 
                                    {
                                        allDipWeight += (Double) map.get(dipNameNormalized);
                                        map.remove(dipNameNormalized);
                                    }
                                }
                            }
                            if (allDipWeight > 0) 
                            {
                                if (map.containsKey(mailAddressCanonical)) 
                                {
                                    Double previousWeight = (Double) map.get(mailAddressCanonical);
                                    Double summedWeight = previousWeight + allDipWeight;
                                    map.remove(mailAddressCanonical);
                                    map.put(mailAddressCanonical, summedWeight);
                                }
                                else
                                {
                                    map.put(mailAddressCanonical, allDipWeight);
                                }
                            }
                        }
                        // in case dipName == null or size()<=0
                        else
                        {
                            // If dipNames are null, try with using Internet Address, if available.
                            Object tempInternetAddress = NotesMailContentConverter.normalize(lookupPersons.get(i).getInternetaddress());
                            // Without DIP names the internet address stands in: if its normalised
                            // form differs from the mail key and carries a weight, that weight is
                            // moved onto the mail-address key, added to any weight already there,
                            // and the internet-address entry is removed.
                            if(tempInternetAddress != null) 
                            {
                                tempInternetAddress = makeNameCanonical(parse82xAddress(tempInternetAddress.toString().toLowerCase()));
                            }
                        
                            if (tempInternetAddress != null && tempInternetAddress.toString().length() > 0 
                                    && mailAddressCanonical!= null 
                                    && !mailAddressCanonical.equals(tempInternetAddress.toString())) 
                            {
                                // Checking if weight for InternetAddress exists in our map, 
                                // if so, move it to the mail address entry
                                if (map.containsKey(tempInternetAddress.toString())) 
                                {
                                    if (map.containsKey(mailAddressCanonical)) 
                                    {
                                        double previousEntry = (Double)map.get(mailAddressCanonical);
                                        double newEntry = (Double)map.get(tempInternetAddress.toString());
                                        map.remove(mailAddressCanonical);
                                        map.put(mailAddressCanonical, previousEntry+newEntry);
                                    }
                                    else
                                    {
                                        map.put(mailAddressCanonical, (Double)map.get(tempInternetAddress.toString()));
                                    }
                                    // Once we enter new item in map, we must remove the earlier item referencing 
                                    // internet address
                                    map.remove(tempInternetAddress.toString());
                                }
                            }
                        }
                    }
                }
            }
            
            // Consolidate the entries whose abbreviated form differs from the key:
            // their weight is moved to (or added to) the abbreviated key.
            String[] dipTableEntries = (String[])map.keySet().toArray(new String[0]);
            // A snapshot of the keys, so entries can be removed and added while it is walked. Only
            // the key being visited is ever removed, so each snapshot key is still present when
            // reached.
            if (dipTableEntries != null) 
            {
                for (int i=0; i<dipTableEntries.length; i++) 
                {
                    String oneDipEntryName = dipTableEntries[i];
                    if(oneDipEntryName != null && !"".equals(oneDipEntryName)) 
                    {
                        // The key is abbreviated, lower-cased and canonicalised; if that changes
                        // it, its weight moves to the new key, summed with any weight already
                        // there. Keys added this way are not in the snapshot and are not
                        // revisited.
                        String oneDipEntryNameShortNameFormat = getAbbreviatedName(oneDipEntryName);      
                        oneDipEntryNameShortNameFormat = oneDipEntryNameShortNameFormat.toLowerCase();
                        oneDipEntryNameShortNameFormat = makeNameCanonical(oneDipEntryNameShortNameFormat);
                        
                        if (!oneDipEntryName.equals(oneDipEntryNameShortNameFormat)) 
                        {
                            double weight = (Double) map.get(oneDipEntryName);
                            map.remove(oneDipEntryName);
                            if (!map.containsKey(oneDipEntryNameShortNameFormat)) 
                            {
                                map.put(oneDipEntryNameShortNameFormat,weight);
                            }
                            else
                            {
                                double shortnameWeightAmount = (Double) map.get(oneDipEntryNameShortNameFormat);
                                map.remove(oneDipEntryNameShortNameFormat);
                                map.put(oneDipEntryNameShortNameFormat,weight+shortnameWeightAmount);
                            }
                        }
                    }
                }
            }
            
            if(TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
            {
            	Iterator it = map.entrySet().iterator();
            	int i=0;
            	while(it.hasNext())
            	{
            		Map.Entry pair = (Map.Entry)it.next();
            		TypeaheadIpcLogger.get().finest( new StringBuilder("DIP RESULTS: [")
            			.append(i++)
            			.append("] : ")
            			.append(pair.getKey())
            			.append("=")
            			.append(pair.getValue()).toString() );			
            	}
            }

            return map;
        }
        
       return map;
        
    }

    /**
     * Runs the name lookup and maps the keys of the matches to their results
     * @param searchString
     * @param isRemote
     * @param dircat
     * @param noDircat
     * @param lookupType
     * @param altLanguages
     * @param options
     * @return
     */
    private Map getNamelookupMap(String searchString, boolean isRemote, boolean dircat, boolean noDircat, 
            int lookupType, String altLanguages, TypeaheadOptions options) 
    {
        // Maps result keys to results: the local path keys non-group entries that have a mail
        // address by their abbreviated lower-cased mail address, and every other entry by its
        // abbreviated Notes key.
        Map results = new HashMap();
        
        // store internet addresses and their corresponding keys as (key, value) pairs
        HashMap canonicalNamesMap = new HashMap();
        
        // Do the namelookup
        NameLookup nameLookup = getNameLookup(searchString, isRemote, dircat, noDircat);
        IPerson tempPersonObject = null;
        ServiceQueryResult serviceQueryResult = null;
   
        // A null lookup, from a missing delegate or a failed call, gives an empty map.
        if (nameLookup != null) 
        {
            // Parse the Name Lookup Results
            for (Iterator iterator = nameLookup.getNames().iterator(); iterator.hasNext();) 
            {
                List attributes = null;
                com.ibm.csi.types.Name csiName = (com.ibm.csi.types.Name) iterator.next();
                Iterator matchIterator = csiName.getMatches().iterator();
                while(matchIterator.hasNext())
                {
                	// A fresh holder and no Person per match, so secondary addresses and labels are
                	// never carried from one match to the next.
                	SecondaryEmailInfo secondaryEmailInfo = new SecondaryEmailInfo();
                	tempPersonObject = null;
                	
                	NameMatch match = (NameMatch) matchIterator.next();
                    attributes = match.getAttributes();
                    // Chooses which attribute names the entry: the full name, or the alternate
                    // full name when the entry's language is one of altLanguages.
                    boolean useFullName = !useAltName(attributes, altLanguages);
                    // Read once per match; a missing mail domain is "", which lets
                    // useEmailAsDisplayName treat the entry as a possible address.
                    String domain = getMailDomain(attributes);
                    String form = getForm(attributes);
                    for(Iterator attrIterator = attributes.iterator(); attrIterator.hasNext();) 
                    {
                        NameAttribute attribute = (NameAttribute) attrIterator.next();
                        
                        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                        {
                            TypeaheadIpcLogger.get().finest( new StringBuilder("NL Attribure  = ").append(attribute.getName()).toString());
                        }
                        
                        // Both the chosen name attribute and the list-name attribute build a
                        // result, so a match carrying both produces one per attribute; the result
                        // map may collapse them under one key.
                        if((attribute.getName().equalsIgnoreCase(useFullName ? FULLNAME : ALTNAME)) || attribute.getName().equalsIgnoreCase(LISTNAME)) 
                        {
                            // First value in the list should be the "Notes Canonical" name, if available
                            List names = attribute.getValues();
                            // The key prefers the first cn= value. Entries with no key or with a
                            // type not accepted for lookupType build no result, though their
                            // attributes still feed the secondary addresses.
                            String notesKey = getKeyName(names);
                            if (notesKey != null && isCorrectType(lookupType, attributes)) 
                            {
                                tempPersonObject = new Person();
                                // Starts as the abbreviated form of the key and may be replaced
                                // below by an address or an alias.
                                String displayName = getDisplayName(notesKey);
                                
                                boolean possibleEmail = useEmailAsDisplayName(displayName, attributes, domain);
                               
                                // Domain-less non-group entries show an address instead of the
                                // Notes name, except on remote lookups while the
                                // ShowNotesIdIfNoDomain setting is on.
                                boolean showAddress = (!isRemote || !getIniShowNotesIDIfNoDomain()) && possibleEmail;
                                boolean showAltOrShortName = false;
                                
                                String internetAddress = null;
                                String shownName = null;
                                internetAddress = getInternetAddress(attributes, false);
                                
                                // if the query string contains "@", check if it matches the prefix of an email address
                                if(searchString.indexOf("@") != -1)
                                {
                                	shownName = internetAddress;
                                	boolean matchPrefix = beginsWithFragment(shownName, searchString);
                    				
                    				if(matchPrefix) 
                    				{
                    					showAddress = true;
                    				}
                    				else
                    				{
                    					showAltOrShortName = true;
                    				}
                    			} 
                                
                                // The address shown prefers the internet address and falls back to
                                // the mail address. A person with neither leaves the attribute
                                // loop, so no result is added for it and later attributes of this
                                // match are not collected.
                                if (showAddress)
                                {
                                    if (shownName == null) 
                                    {
                                        shownName = getInternetAddress(attributes, true);
                                    }
                                    if (shownName != null) 
                                    {
                                        displayName = shownName; 
                                    } 
                                    // if a person has no address at all, skip it
                                    else if (PERSON.equalsIgnoreCase(getEntryType(attributes))) 
                                    {
                                        break;
                                    }
                                }
                                else if (showAltOrShortName)
                                {
                                    shownName = getAltOrShortName(attributes, searchString, useFullName);
                                    if (shownName != null) 
                                    {
                                        displayName = shownName;
                                    }
                                } 
                                
                                // the displayName is a possible email, check if it begins with fragment
                				if(! possibleEmail && searchString.indexOf("@") != -1)
                				{
                					// An '@' search that prefixes the internet address also marks
                					// the entry as a possible address for the check below.
                					shownName = internetAddress;
                					if(beginsWithFragment(shownName, searchString)) 
                					{
                						possibleEmail = true;
                					}
                				} 
                                
                                // skip persons without any address
                                if (possibleEmail && getInternetAddress(attributes, true)== null 
                                        && PERSON.equalsIgnoreCase(getEntryType(attributes))) 
                                {
                                    // A person treated as a possible address but with neither an
                                    // internet nor a mail address is dropped before any result is
                                    // created.
                                    break;
                                }
                                
                                // getDisplayId also writes _bTypeDownAttriStatus, which is copied
                                // into the Person a few lines below, so it must run first.
                                String displayId =  getDisplayId(searchString, 
        								names, displayName, attributes, useFullName,
        								showAddress);
        						
        						// In common-name mode the shown name is the reordered common name
        						// and the display id is blanked.
        						tempPersonObject.setDisplayName(
        					                options.isCommonNameOnly() ? getCommonName(displayName,
        								options) : displayName);
                                
                                String mailAddress = getMailAddress(attributes);
                                tempPersonObject.setMailAddress(mailAddress);
                                tempPersonObject.setDisplayId(options.isCommonNameOnly() ? "" : displayId);
                                tempPersonObject.setDomain(domain);
                                tempPersonObject.setType(getEntryType(attributes));
                                tempPersonObject.setForm(form);
                                tempPersonObject.setDIPNames(getDIPNames(attributes));
                                tempPersonObject.setInternetaddress(internetAddress);   

                                tempPersonObject.setTypeDownAttriStatus(_bTypeDownAttriStatus);
                                tempPersonObject.setCommonNameOnly(options.isCommonNameOnly());
                                
                                // The result string is the Person's display name, which
                                // getSortedResult later sorts and collapses on.
                                serviceQueryResult = new ServiceQueryResult(tempPersonObject.getDisplayName());
                                serviceQueryResult.setData(tempPersonObject);
                                
                                // Local non-group entries with a mail address go through duplicate
                                // handling keyed by the abbreviated lower-cased mail address. All
                                // others are stored under the abbreviated Notes key, overwriting
                                // an earlier result with that key, and groups are left out only
                                // here when the options exclude them.
                                if (!isRemote && mailAddress != null && !GROUP.equalsIgnoreCase(tempPersonObject.getType())) 
                                {
                                    handleDuplicateInNameLookupMap(results, canonicalNamesMap, internetAddress,
            								getAbbreviatedName(NotesMailContentConverter.normalize(mailAddress.toLowerCase())),
            								serviceQueryResult);
                                } 
                                else if (! options.isExcludeGroupsInList() || (! GROUP.equalsIgnoreCase(tempPersonObject.getType()))) 
                                {
                                    results.put(getAbbreviatedName(NotesMailContentConverter.normalize(notesKey)), serviceQueryResult);
                                }
                            }                            
                        }
                        
                        // Runs for every attribute of the match, including those before the name
                        // attribute, so all secondary addresses and labels are gathered.
                        collectSecondaryEmails(secondaryEmailInfo, attribute, options);
                    }
                    // Applied to the Person this match created, which is null when it created
                    // none; in that case nothing is set.
                    setOtherEmails(tempPersonObject, secondaryEmailInfo, options);
                }
            }
        }
        return results;
    }
    
    /**
     * Adds the result unless an entry with the same canonical key exists; a longer
     * existing key is replaced by the new one.
     * @param resultsMap
     * @param canonicalNamesMap
     * @param internetAddress
     * @param trueShortName
     * @param result
     */
    private void handleDuplicateInNameLookupMap(Map resultsMap, Map canonicalNamesMap, String internetAddress,
			String trueShortName, ServiceQueryResult result)
	{
		// Without an internet address the result goes straight in under trueShortName, replacing
		// any result already there.
		if (internetAddress != null && internetAddress.length() > 0 )
		{
			// Keys count as the same entry when both canonicalise to the same string ignoring
			// case: an existing "ann@acme" and a new "ann" both become "ann". The existing key is
			// marked for replacement only if it is longer than the new one.
			String newKey = makeNameCanonical(trueShortName);
			boolean okToAdd = true;
			String olderMatchingKey = null;
			for (Iterator it = resultsMap.keySet().iterator(); it.hasNext();) 
			{
				String currentKey = (String) it.next();
				if (makeNameCanonical(currentKey).equalsIgnoreCase(newKey)) 
				{
					okToAdd = false;
					if (currentKey.length() > trueShortName.length()) 
					{
						olderMatchingKey = currentKey;
					}
					break;
				}
			}

			internetAddress = internetAddress.toLowerCase();
			// Nothing changes when this internet address was already seen during this lookup.
			// Otherwise a longer matching key is swapped for the new shorter one, and a key with
			// no match is added; a match with a shorter or equal key keeps the existing result.
			if (!canonicalNamesMap.containsKey(internetAddress))
			{
				if (olderMatchingKey != null) 
				{
					resultsMap.remove(olderMatchingKey);
					resultsMap.put(trueShortName, result);
					canonicalNamesMap.remove(olderMatchingKey);
					canonicalNamesMap.put(internetAddress, trueShortName);
				}
				if (okToAdd) 
				{
					canonicalNamesMap.put(internetAddress, trueShortName);
					resultsMap.put(trueShortName, result);
				}
			}
		}
		else
		{
			resultsMap.put(trueShortName, result);
		}
	}

    /**
     * Reorders a common name according to the sort name type of the options:
     * "1" keeps the name, "2", "3" and "4" put the last name first.
     * @param name
     * @param options
     * @return
     */
    public static String getSortName(String name, TypeaheadOptions options) 
    {
        // Returned untrimmed when the name cannot be split into several words.
        String originalName = name;
        // comma character
        int commaChar = 0x002c;
        
        String delim = " ";
        name = name.trim();
        String lastName = null;
        String firstName = null;
        String middleName = null;
        String empty = "";
        String[] nameParts = null;
        int lastNamePrefixFound = 0;
        String sortNameType = options.getSortNameType();
        // Type "1" or no type returns the trimmed name. Any other type strips a known suffix
        // first, but only "2", "3" and "4" reorder, so another value returns the suffix-stripped
        // name.
        if (sortNameType != null && ! sortNameType.equals("1") ){
            
            // The follow array contains a list of the potential last name suffixes
            // and they are translatable.
            String[] suffixList = TypeaheadOptions
                    .getSuffixList();
            
            // To hold the suffix:
            String suffix = null;
            
            // The follow is the iterator:
            int suffixIdx = 0;
            
            // The follow is a flag that is set to true when last name suffix is
            // found:
            boolean hasSuffix = false;
            
            // The suffix candidate is the last space-separated word; a one-word name has none.
            int endOfFirstLastNameIdx = name.lastIndexOf(delim);
            
            if( endOfFirstLastNameIdx!= -1) {
                suffix = name
                            .substring(endOfFirstLastNameIdx + 1);
            }
            
            // Words are compared exactly with the translatable suffix list. For "John Smith, Jr"
            // with "Jr" listed, the name becomes "John Smith," and then "John Smith" once the
            // trailing comma is cut.
            while (suffixList != null && suffix != null && suffixIdx <  suffixList.length
                    ) {
            
                // If we've found a suffix:
                if (suffix
                        .equals(suffixList[suffixIdx])) {
            
                    // Set the suffix found flag to true:
                    hasSuffix = true;
            
                    // Strip off the suffix and the space:
                    name = name.substring(0, endOfFirstLastNameIdx);
            
                    // Final clean-up to get rid of the trailing "," if there
                    // is any:
                    int interimEndOfFirstLastNameIdx = name
                            .lastIndexOf(commaChar);
                    if (interimEndOfFirstLastNameIdx == name.length() - 1) {
                        name = name.substring(0,
                                interimEndOfFirstLastNameIdx);
                    }
                    break;
                }
            
                // Advance to the next suffix:
                suffixIdx++;
            }
            try
            {
                // Splits on single spaces, so a double space yields an empty part and shifts the
                // positions below.
                nameParts = name.split(delim);
            }
            catch (PatternSyntaxException e)
            {
                return originalName;
            }
            
            // A single word cannot be reordered.
            if (nameParts.length == 1){
                return originalName;
            }
            
            // if the length of the array is 2, we have a First-Last name format
            if (nameParts.length == 2) {
                
                firstName = nameParts[0];
                lastName = nameParts[1];
            } 
            
            // if the length of the array is > 2, we have a First Middle Last Name format
            else if (nameParts.length > 2) {
                
                // With three or more words the first is the first name, the last is the last name
                // and the words between are the middle name, unless they contain a last-name
                // prefix from getExpPreLast, in which case they join the last name. For "John A
                // Smith" the middle is "A"; for "Anna van Dijk", with "van" listed, the last name
                // is "van Dijk".
                int firstNameEnd = name.indexOf(delim);
                
                String lastPart = firstNameEnd == -1 ? empty : name.substring(firstNameEnd + 1);
                int middleEnd = lastPart.lastIndexOf(delim);
                String lastWord = nameParts[nameParts.length - 1];
                
                String middlePart = middleEnd == -1 ? empty : lastPart.substring(0, 
                            middleEnd);
                
                // if the middle part contains one of the last name prefixes,
                // it belongs to the last name
                String[] expPreLast=TypeaheadOptions.getExpPreLast();
                for(int i=0; expPreLast != null && i < expPreLast.length; i++){
                    // Substring test, so a prefix inside a longer middle word also counts.
                    if (middlePart.indexOf(expPreLast[i]) != -1){
                        lastNamePrefixFound = 1;
                        break;
                    }              
                }
                if (lastNamePrefixFound == 0){
                    middleName = middlePart;
                }
                else{
                    middleName = empty;
                }
                if(lastNamePrefixFound == 1) {
                	lastName = middlePart+" "+lastWord;
                }else{
                	lastName = lastWord;
                }
                
                firstName = nameParts[0];
                
            }
            // For "John A Smith": type "3" gives "Smith John A", type "2" gives "Smith, John A",
            // type "4" gives "Smith , John A". A stripped suffix follows the last name, so "John
            // Smith Jr" under type "2" gives "Smith Jr, John".
            if (sortNameType.equals("3")){
                name = lastName
                        + ( (hasSuffix) ? (delim + suffix) : (empty)) 
                        + (delim) 
                        + firstName
                        + ( (middleName != null && !middleName.equals(empty) )? (delim + middleName) : (empty));
            }
            else if ( sortNameType.equals("2") ){
                name = lastName
                        + ( (hasSuffix) ? (delim + suffix) : (empty))
                        + ((char)commaChar)	// Put a Comma.
                        + delim
                        + firstName
                        + ( (middleName != null && !middleName.equals(empty)) ? (delim + middleName) : (empty));
            }
            else if ( sortNameType.equals("4") ){
                name = lastName
                        + ( (hasSuffix) ? (delim + suffix) : (empty))
                        + delim + ((char)commaChar)	// Put a Comma.
                        + delim
                        + firstName
                        + ( (middleName != null && !middleName.equals(empty) )? (delim + middleName) : (empty));
            }
    	}
        return name;
    }

    /**
     * Gets the common name
     * @param name
     * @param options
     * @return
     */
    public static String getCommonName(String name, TypeaheadOptions options)
    {	
        // A null name stays null; a name the Name parser rejects is used as it is.
        String result = name;

        if (name != null)
        {
            try
            {
                Name notesName = new Name(name);
                if (notesName != null)
                {
                	result = notesName.getCommon();
                }
            }
            catch (com.ibm.directoryservices.domino.NameSyntaxException e)
            {
                // keep the name as it is
            }

            if (result != null)
            {
                result = result.replaceAll("\"", "");
                int indexGT = result.lastIndexOf('>');
                int indexLT = result.lastIndexOf('<');
                if (indexLT < indexGT && indexLT != -1)
                {
                    result = result.substring(0, indexLT);
                }
                int indexOfAT = result.indexOf('@');
                if (indexOfAT != -1)
                {
                	result = result.substring(0, indexOfAT);
                }
                
                result = getSortName(result.trim(), options);
            }
        }
        
        return result;
    }
    
    /**
     * Collects secondary email addresses
     * @param secondaryEmailInfo
     * @param attribute
     * @param options
     */
    private void collectSecondaryEmails(SecondaryEmailInfo secondaryEmailInfo, NameAttribute attribute, TypeaheadOptions options) 
    {
        // Address attributes contribute only their first value. A new address is appended in
        // arrival order with a list naming its attribute; a repeated address only adds the
        // attribute name, so one address in email_1 and MiscPhone1 maps to both names and later
        // gets both labels. Internet addresses join only in common-name mode.
        if(attribute != null && 
           secondaryEmailInfo != null &&
           secondaryEmailInfo.secondaryEmails != null &&  
            
           (
            attribute.getName().equalsIgnoreCase(EMAIL1) || 
           	attribute.getName().equalsIgnoreCase(EMAIL2) ||
           	attribute.getName().equalsIgnoreCase(EMAIL3) ||
           	attribute.getName().equalsIgnoreCase(EMAIL4) ||
           	attribute.getName().equalsIgnoreCase(EMAIL5)
           	||
           	// include internet addresses in other emails only when common name is selected
           	(options.isCommonNameOnly() && attribute.getName().equalsIgnoreCase(INTERNETADDRESS))
          )) 
        {
            if(attribute.getValues().size() > 0) 
            {
                String value = (String) attribute.getValues().get(0);
                if(value != null) 
                {
                    if (!secondaryEmailInfo.secondaryEmails.contains(value)) 
                    {
                        secondaryEmailInfo.secondaryEmails.add(value);
                        List extraAttrs = new ArrayList(5);
                        extraAttrs.add(attribute.getName());
                        secondaryEmailInfo.attribMap.put(value, extraAttrs);
                    }
                    else
                    {
                        // The list was created for this address when it was first seen, so the
                        // lookup finds it here.
                        ArrayList attributeNames = (ArrayList) secondaryEmailInfo.attribMap.get(value);
                        attributeNames.add(attribute.getName());
                    }
                }
            }
        } 
        else if(  attribute != null && 
           		  secondaryEmailInfo != null &&               
           		  attribute.getName().equalsIgnoreCase(MAILADDRESS))
        {
        	// Stored in display-name form so setOtherEmails can compare it with the collected
        	// addresses and move it to the front.
        	if(attribute.getValues().size() > 0 &&
        	   attribute.getValues().get(0) != null)
        	{
        		String value = (String) attribute.getValues().get(0);
        		if(value != null)
        		{
        			secondaryEmailInfo.mailAddress = getDisplayName(value);
        		}
        	}
        }
        else if(attribute != null && 
           		secondaryEmailInfo != null &&               
           		secondaryEmailInfo.eLabelMap != null && 
           		      		(
           		       		 attribute.getName().equalsIgnoreCase(ELABEL1) 
           		       		 ||
           	        		 attribute.getName().equalsIgnoreCase(ELABEL2)
           	        		||
           	        		attribute.getName().equalsIgnoreCase(ELABEL3)
           	        		||
           	        		attribute.getName().equalsIgnoreCase(ELABEL4) 
           	        		||
           	        		attribute.getName().equalsIgnoreCase(ELABEL5)
           		     	) &&
                attribute.getValues().size() > 0)
        {
            String value = (String) attribute.getValues().get(0);
            if(value != null) 
            {
            	// Keyed by the attribute name as returned by the lookup. getELabel reads it back
            	// using the ELABEL constants.
            	secondaryEmailInfo.eLabelMap.put(attribute.getName(),value);
            }
                
        }
        
	}
  

    /**
     * Puts the unique secondary email addresses into the Person object
     * @param person
     * @param secondaryEmailInfo
     * @param options
     */
    private void setOtherEmails(IPerson person, SecondaryEmailInfo secondaryEmailInfo, TypeaheadOptions options) 
    {
        // With no secondary address collected the Person is left untouched.
        if (secondaryEmailInfo == null || secondaryEmailInfo.secondaryEmails == null || secondaryEmailInfo.secondaryEmails.size()<1) {
            return;
        }
        
        List secondaryEmailsLocal = new ArrayList(secondaryEmailInfo.secondaryEmails);
        List secondaryEmailsAttributedItems = new ArrayList(secondaryEmailsLocal.size());
        
        // When a mail address was seen and the first entry differs from it, any exact-case copy is
        // removed and the mail address is put first, even if it was never collected: [b@x, a@x]
        // with mail address a@x becomes [a@x, b@x].
        if(secondaryEmailInfo.mailAddress != null) {
        	String obj = (String) secondaryEmailsLocal.get(0);
        	if( obj != null && (!obj.equalsIgnoreCase(secondaryEmailInfo.mailAddress))) {
        		secondaryEmailsLocal.remove(secondaryEmailInfo.mailAddress);
        		secondaryEmailsLocal.add(0, secondaryEmailInfo.mailAddress);
        	}
        }

        boolean isCommonNameOnly = options.isCommonNameOnly();
        
        // Required for maintaining dupes in DIP values and NL values.
        Map dupMap = new HashMap();
        
        // dupMap holds the common names of the Person's DIP names keyed in lower case; those also
        // reached through a shown address are removed below and the rest are appended at the end.
        if (isCommonNameOnly && person != null) 
        {
            List dipNames = person.getDIPNames();
            for (int j=0; dipNames != null && j < dipNames.size(); j++)
            {
                String name = (String)dipNames.get(j);
                name = getCommonName(name, options);
                if (name != null) 
                {
                    dupMap.put(name.toLowerCase(), name);
                }
            }
        }
        
        
        // Entries are built only when at least two addresses remain, so a lone secondary address
        // adds nothing here.
        if(secondaryEmailsLocal.size() > 1) 
        {
            for (Iterator iter = secondaryEmailsLocal.iterator(); iter.hasNext(); ) 
            {
                String emailContent = (String) iter.next();
                // the labels are kept under the address itself
                String originalEmailContent = emailContent;
                
                // Only one common name should appear in the common name preference, under the complete name
                if (isCommonNameOnly && emailContent != null) 
                {
                    // In common-name mode the shown text is the common name. The person's own name
                    // is skipped, and so is any address not in the DIP table set. That check uses
                    // the raw address in lower case; with no set (DIP failed) every address is skipped.
                    // Lookup the common name
                    emailContent = getCommonName(emailContent, options);
                    
                    // skip the person's own name and the addresses that are not in the DIP table
                    if((person != null && emailContent.equalsIgnoreCase(person.getDisplayName()))
                            || dipTableSet == null || !dipTableSet.contains(originalEmailContent.toLowerCase())) 
                    {
                        continue;
                    }

                    // A common name already shown through an address leaves dupMap so it is not
                    // listed twice.
                    if (dupMap.containsKey(emailContent.toLowerCase()))
                    {
                        // Delete from duplicate map
                        dupMap.remove(emailContent.toLowerCase());
                    }
                }
                // Labels are looked up under the raw address, since attribMap is keyed by address.
                String emailAddressLabel = getEmailAddressLabel(originalEmailContent, secondaryEmailInfo);
                 
                Email tmpEmailObject = new Email(emailContent,emailAddressLabel);
                secondaryEmailsAttributedItems.add(tmpEmailObject);
            }
        }
        
        // Add the remaining common names of the DIP names
        if (isCommonNameOnly && person != null) 
        {
            // Remaining DIP common names are appended, skipping the Person's own display name;
            // their labels are looked up under the common name itself.
            Iterator keyIterator = dupMap.keySet().iterator();
            while (keyIterator.hasNext())
            {
                String stringKey = (String)keyIterator.next();
                
                // get the value stored corresponding to this key as the displayed name. 
                String oldName = dupMap.get(stringKey).toString();
                
                String eLabel = getEmailAddressLabel(oldName, secondaryEmailInfo);
                // Do not add if this name is same as display name
                if(person != null && oldName.equalsIgnoreCase(person.getDisplayName())) 
                {
                    continue;
                }
                
                Email tmpEmailObject = new Email(oldName,eLabel);
                secondaryEmailsAttributedItems.add(tmpEmailObject);
            }
        }
        
        if(person != null) 
        {
            // The built list replaces the Person's other emails, even when it is empty.
            person.setOtherEmails(secondaryEmailsAttributedItems);
        }
    }
    
    /**
     * Joins one label per attribute that held the address, in collection order: an address from
     * email_1 and MiscPhone1 with no custom labels yields the business and personal resource texts
     * joined by ", ". Attributes outside the five address names, such as internetaddress, add no
     * label, so an address held only there yields null.
     */
    String getEmailAddressLabel(String commonName, SecondaryEmailInfo secondaryEmailInfo){
    	
    	if (commonName == null || secondaryEmailInfo == null || secondaryEmailInfo.attribMap == null) 
        {
            return null;
        }
    	
    	List attributeNames = (List) secondaryEmailInfo.attribMap.get(commonName);
    	
    	if(attributeNames == null) {
    		return null;
    	}
    	
    	String finalString = null;
        String tempString = null;
    	 // List could have more than one attribute! Let's iterate over it.
    	for (Iterator iter = attributeNames.iterator(); iter.hasNext();) {
            String attr = (String) iter.next();
          
            tempString = null;
          
            if (attr.equalsIgnoreCase(EMAIL1)) 
            {
                tempString =  getELabel(ELABEL1, Activator.getResourceString("str.typeahead.ipc.business"), secondaryEmailInfo);
            }
            if (attr.equalsIgnoreCase(EMAIL2)) 
            {
                tempString =  getELabel(ELABEL2, Activator.getResourceString("str.typeahead.ipc.personal"), secondaryEmailInfo);
            }
            if (attr.equalsIgnoreCase(EMAIL3)) 
            {
                tempString =  getELabel(ELABEL3, Activator.getResourceString("str.typeahead.ipc.assistant"), secondaryEmailInfo);
            }
            if (attr.equalsIgnoreCase(EMAIL4)) 
            {
                tempString =  getELabel(ELABEL4, Activator.getResourceString("str.typeahead.ipc.business2"), secondaryEmailInfo);
            }
            if (attr.equalsIgnoreCase(EMAIL5)) 
            {
                tempString =  getELabel(ELABEL5, Activator.getResourceString("str.typeahead.ipc.personal2"), secondaryEmailInfo);
            }
          
            if(tempString != null){
                if(finalString == null){
                	finalString =  tempString;
                }else{
                	finalString = finalString + commaSpace + tempString;
                }
            }
            
        }
    	
        return finalString;
    }
    
    /**
     * Returns the custom label stored under key when present and non-empty, otherwise defaultName;
     * secondaryEmailInfo and its label map must not be null.
     */
    String getELabel(String key, String defaultName, SecondaryEmailInfo secondaryEmailInfo){
        String tempString = null;
        tempString = (String) secondaryEmailInfo.eLabelMap.get(key);
        
        String finalString = defaultName;
        
        if(tempString != null && tempString.length() > 0){
            finalString =  tempString;
        }
        
        return finalString;
    }
    
    

    /**
     * Does lookup using search string
     * @param searchString
     * @param isRemote
     * @param dircat
     * @param noDircat
     * @return
     */
    private NameLookup getNameLookup(String searchString, boolean isRemote, boolean dircat, boolean noDircat) 
    {
        // Requests one search string against 21 fixed attributes plus the configured type-down
        // attributes; every attribute read later in getNamelookupMap must appear in this list.
        NameLookup nameLookup = null;
        INameLookupDelegate delegate = getNameLookupDelegate();
        List searchStrings = new ArrayList();
        List searchAttributes = new ArrayList();
        searchStrings.add(searchString);
        searchAttributes.add(FULLNAME);
        searchAttributes.add(LISTNAME);
        searchAttributes.add(SHORTNAME);
        searchAttributes.add(TYPE);
        searchAttributes.add(FORM);
        searchAttributes.add(INTERNETADDRESS);
        searchAttributes.add(MAILADDRESS);
        searchAttributes.add(ALTNAME);
        searchAttributes.add(ALTLANG);
        searchAttributes.add(MAILDOMAIN);
        searchAttributes.add(EMAIL1);
        searchAttributes.add(EMAIL2);
        searchAttributes.add(EMAIL3);
        searchAttributes.add(EMAIL4);
        searchAttributes.add(EMAIL5);
        searchAttributes.add(ELABEL1);
        searchAttributes.add(ELABEL2);
        searchAttributes.add(ELABEL3);
        searchAttributes.add(ELABEL4);
        searchAttributes.add(ELABEL5);
        searchAttributes.add(DPABDIPNAME);
		
        // Add the configured type-down attributes
        List typeDownAttributes = getTypeDownAttri();
        // Configured names are added unless empty or already present; the contains check is
        // case-sensitive.
        if(typeDownAttributes != null && typeDownAttributes.size() > 0) {
            for(int i=0; i < typeDownAttributes.size();i++){
                if(! "".equals(typeDownAttributes.get(i)) && 
                  (!( searchAttributes.contains(typeDownAttributes.get(i)) )) ) {
                    searchAttributes.add(typeDownAttributes.get(i));
                }
            }
        }
        try 
        {
            // isRemote, dircat and noDircat come from the caller: getRemoteData, getDircatData,
            // getLocalData and getLocalwithoutDircatData each pass a different combination.
            if (delegate != null)
                nameLookup = delegate.NAMELookup("", isRemote, searchStrings, searchAttributes, true, dircat, noDircat);
        } 
        catch (ServiceException e) 
        {
            if (TypeaheadIpcLogger.get().isLoggable(Level.SEVERE))
            {
                TypeaheadIpcLogger.get().log(Level.SEVERE, Activator.getResourceString("error.typeahead.ipc.namelookup"), e);
            }
        }
        // Null when there is no delegate or the service call fails; getNamelookupMap then returns
        // an empty map.
        return nameLookup;
    }

    /**
     * Returns the first Notes canonical name, or else the first name
     * @param names
     * @return
     */
    private String getKeyName(List names) 
    {
        // Returns the first value starting with cn= or CN=, else the first value, else null for a
        // null or empty list.
        String keyName = null;
        String value = null;
        if (names != null) 
        {
            for (Iterator iterator = names.iterator(); iterator.hasNext();) 
            {
                value = (String) iterator.next();
                if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                {
                    TypeaheadIpcLogger.get().finest( new StringBuilder("NL Value = ").append( value).toString());
                }
                
                if (isNotesCanonical(value)) 
                {
                    keyName = value;
                    break;
                }
            }
            if (keyName == null && !names.isEmpty()) 
            {
                keyName = (String) names.get(0);
            }
        }
        return keyName;
    }

    /**
     * Parses user name into its component parts using the Notes API
     * Returns the abbreviated name that will be inserted into the tag list
     * and shown to the user.
     * @param abbName
     * @return
     */
    private String getDisplayName(String abbName) 
    {
        // Values ending in '/' or '\' are not parsed. Otherwise the Name parser's abbreviated form
        // is used and parse failures are logged at INFO. The input is returned unchanged when no
        // abbreviation came out or the abbreviation holds a null component.
        String displayName = null;
        if (!(abbName.endsWith("/") || abbName.endsWith("\\"))) 
        {
	         try 
	         {
	             //Parse names using the Notes API
	            Name tmpName = new Name();
	            tmpName.setDn(abbName);
	            displayName = tmpName.getAbbreviated();
	            } 
	         catch (NameSyntaxException e) 
	            {
		         if (TypeaheadIpcLogger.get().isLoggable(Level.INFO))
		         {
		        	 TypeaheadIpcLogger.get().log(Level.INFO, Activator.getResourceString("warning.typeahead.ipc.name.syntax"), abbName);
		        	 TypeaheadIpcLogger.get().log(Level.INFO, Activator.getResourceString("warning.typeahead.ipc.name.syntax.exception"), e);
		         }
	         } catch (StringIndexOutOfBoundsException e) 
	         {
		         if (TypeaheadIpcLogger.get().isLoggable(Level.INFO))
		         {
		        	 TypeaheadIpcLogger.get().log(Level.INFO, Activator.getResourceString("warning.typeahead.ipc.name.syntax"), abbName);
		        	 TypeaheadIpcLogger.get().log(Level.INFO, Activator.getResourceString("warning.typeahead.ipc.name.syntax.exception"), e);
		         }
	         }
        }
        if ( (displayName == null)  || (containsNull(displayName))  ) 
        {
            displayName = abbName;
        }
                
        return displayName;
    
    }

    /**
     * Get the display ID
     * @param searchString
     * @param names
     * @param displayName
     * @param attributes
     * @param useAltName
     * @param showAddress
     * @return
     */
    private String getDisplayId(String searchString, List names, String displayName, List attributes, boolean useAltName, boolean showAddress) 
    {
        // Reset on each call; it becomes true only when a configured type-down value exists, and
        // that value is then returned as the id in place of any alias or address.
        String emailAddress = null;
        String alias = null;
        String typeDownAttriValue = getTypeDownAttriValue(attributes);
        _bTypeDownAttriStatus = false;
        if (typeDownAttriValue != null && !(STR_EmptyWithDoubleQuotationMarks.equals(typeDownAttriValue)))
        {
        	_bTypeDownAttriStatus = true;
            emailAddress = typeDownAttriValue;
            
        }else{

        // An alias is computed when the address is shown, or when the display name has no word
        // starting with the search and, for '@' searches, does not start with it. It is the first
        // list or full name matching the search, else the alternate or short name.
        if (showAddress ||
          (!containsFragment(displayName, searchString) &&
           (searchString.indexOf("@") == -1 ||
           !beginsWithFragment(displayName,searchString)))) 
        {
            alias = getAlias(names, searchString);
            if (alias == null)
            {
	            alias = getAltOrShortName(attributes, searchString, useAltName);
            }
        } 
        // return both alias and email address
        String internetAddress = getInternetAddress(attributes,false);
        if (alias != null && internetAddress != null && (! alias.equalsIgnoreCase(internetAddress)))
            emailAddress = alias + ", " + internetAddress;
        else if (internetAddress != null) 
        {
        	emailAddress = internetAddress;
        } 
        else if (alias != null) 
        {
        	String entryType = getEntryType(attributes);
        	if (entryType != null && entryType.equals(PERSON)) 
        	{
                emailAddress = alias + ", " + NO_EMAIL;
        	} 
        	else 
        	{
                emailAddress = alias;
        	}
        } 
        else 
        {
            emailAddress = displayName;
        }
        
    }
        return emailAddress;
    }

    /**
     * Parses out mail address information from the passed in attributes.
     * @param attributes
     * @return
     */
    private String getMailAddress(List attributes) 
    {
        // Takes the first value of the first mailaddress attribute that has values, matching the
        // name ignoring case; null when there is none.
        List mailAddresses = null;
        String mailAddress = null;
        for (Iterator iterator = attributes.iterator(); iterator.hasNext() && (mailAddress == null);) 
        {
            NameAttribute attribute = (NameAttribute) iterator.next();
            if (attribute.getName().equalsIgnoreCase(MAILADDRESS)) 
            {
                mailAddresses = attribute.getValues();
                if (mailAddresses != null && mailAddresses.size() > 0)
                {
                    mailAddress = (String) mailAddresses.get(0);
                }
            }
        }
        return mailAddress;
    }

    /**
     * Returns the internet address or the mail address of the entry as a display name.
     * The internet address is preferred, unless preferMailAddress is set; the other
     * one is used when the preferred one is missing.
     * @param attributes
     * @param preferMailAddress
     * @return
     */
    private String getInternetAddress(List attributes, boolean preferMailAddress) 
    {
		List values = null;
    	String internetAddress = null;
    	String mailAddress = null;
		Iterator iterator = attributes.iterator();
		// Stops once both kinds are found, taking the first value of the first attribute of each
		// kind that has values.
		while (iterator.hasNext() && (internetAddress == null || mailAddress == null))
		{
			NameAttribute attribute = (NameAttribute) iterator.next();
			if (attribute.getName().equalsIgnoreCase(INTERNETADDRESS))
			{
				values = attribute.getValues();
	            if (values != null && values.size() > 0)
	            {
	            	internetAddress = (String) values.get(0);
	            }
	        }
			if (attribute.getName().equalsIgnoreCase(MAILADDRESS)) 
			{
	            values = attribute.getValues();
	            if (values != null && values.size() > 0)
	            {
	            	mailAddress = (String) values.get(0);
	            }
			}
		}
		
		// The preferred address is used if present, else the other one, and the winner goes
		// through getDisplayName, so a Notes name comes back abbreviated. Null when neither
		// exists.
		String address = preferMailAddress ? mailAddress : internetAddress;
		if (address == null) 
		{
			address = preferMailAddress ? internetAddress : mailAddress;
		}
		
		if (address != null) 
		{
			address = getDisplayName(address);
		} 

		return address;
	}

    /**
     * Returns the first of the names that matches the fragment, or null
     * @param names
     * @param fragment
     * @return
     */
    private String getAlias(List names, String fragment) 
    {
        return getMatchingValue(names, fragment);
    }

    /**
     * Get shortname or altname/fullname from nameattribute
     * @param attributes
     * @param fragment
     * @param useAltName
     * @return
     */
    private String getAltOrShortName(List attributes, String fragment, boolean useAltName) 
    {
        String altFullName = null;
        String alias = null;
        boolean match = false;
        boolean fromFullName = false;
        // A shortname attribute sets alias to its first value matching the fragment and ends the
        // walk if the name attribute was already seen. The name attribute, alternate or full per
        // useAltName, gives its abbreviated first value if that matches, else its first matching
        // raw value; the walk ends once that found something or a shortname was seen.
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) 
        {
            NameAttribute attribute = (NameAttribute) iterator.next();
            if (attribute.getName().equalsIgnoreCase(SHORTNAME)) 
            {
                alias = getMatchingValue(attribute.getValues(), fragment);
                match = true;
                if (fromFullName) break;
            }
            if (attribute.getName().equalsIgnoreCase(useAltName ? ALTNAME : FULLNAME)) 
            {
            	List values = attribute.getValues();
            	if (values == null || values.isEmpty()) 
            	{
            		continue;
            	}
            	
            	String firstValue = (String)values.get(0);
            	if (firstValue != null) 
            	{
	            	altFullName = getDisplayName(firstValue);
	            	if (!containsFragment(altFullName,fragment)) 
	            	{
	            		altFullName = getAlias(values, fragment);
	            	}
            	}
            	fromFullName = true;
            	if (altFullName != null || match) 
            	{ 
            		break; 
            	}
            }
        }
        // A name-attribute match wins over the short name, which may itself be null.
        if (altFullName != null) 
        {
        	if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
            {
                TypeaheadIpcLogger.get().finest( new StringBuilder("Use ALT/FULL Name as alias: ").append(altFullName).toString());
            }
        	return altFullName;
        }
        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
        {
            if (alias != null) 
            {
                TypeaheadIpcLogger.get().finest( new StringBuilder("Use Short Name as alias: ").append( alias).toString());
            }
        }
        return alias;
    }

    /**
     * Test whether we want to search using altName
     * @param attributes
     * @param languages
     * @return
     */
    private boolean useAltName(List attributes, String languages) 
    {
        String entryLanguage = null;
        boolean match = false;
        // No languages, an empty string or "0" means the alternate name is never used.
        if((languages == null) || (languages.length()<=0) || languages.equals("0")) 
        {
        	return match;
        }
        	
        // Only the first AltFullNameLanguage attribute is examined. Its first value must equal one
        // comma-separated code exactly: with languages "de,fr" an entry language "fr" matches and
        // "FR" does not.
        for (Iterator iterator = attributes.iterator(); iterator.hasNext() && !match;) 
        {
            NameAttribute attribute = (NameAttribute) iterator.next();
           
            if (attribute.getName().equalsIgnoreCase(ALTLANG)) 
            {
            	List values = attribute.getValues();
            	if (values == null || values.isEmpty()) 
            	{
            		break;
            	}
            	
            	entryLanguage = (String)values.get(0);
            	match = false;
                
            	if((entryLanguage != null) && (languages != null) && (languages.length()>0)) 
            	{
            		StringTokenizer tokenizer = new StringTokenizer(languages, STR_COMMA);
            		String lCode = null;
            		while((tokenizer != null) && tokenizer.hasMoreTokens())
            		{
            			lCode = tokenizer.nextToken();
            			if((lCode == null ) || (lCode.length()<=0)) continue;
            			if(lCode.equals(entryLanguage))
            			{
            				match = true;
            				break;
            			}
            		}
            	}
            	break;
            }
        }
        return match;
    }

    /**
     * Checks a list of values to see if
     * any contains the passed in fragment string
     * @param values
     * @param fragment
     * @return
     */
    private String getMatchingValue(List values, String fragment) 
    {
        // Returns the first non-null value with a word starting with the fragment, or, for
        // fragments containing '@', starting with the fragment ignoring case; null if none. values
        // must not be null.
        String match = null;
        for (Iterator iterator = values.iterator(); iterator.hasNext();) 
        {
            String value = (String) iterator.next();
            if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
            {
                TypeaheadIpcLogger.get().finest( new StringBuilder("Alias Value = ").append(value).toString());
            }
            if (value != null) 
            {
                if ( containsFragment(value,fragment) || 
                	 (fragment.indexOf("@") != -1 &&
                	 beginsWithFragment(value,fragment))) 
                {
                    match = value;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Returns whether a word of the value (before any '@' or '/')
     * begins with the passed in fragment string. Notes canonical
     * and Notes email values never match.
     * @param value
     * @param fragment
     * @return
     */
    private boolean containsFragment(String value, String fragment) 
    {
        boolean containsFragment = false;
        if (!(isNotesCanonical(value) || isNotesEmail(value))) 
        {
            // The escaped fragment must start at a word boundary, ignoring case. For "Ann
            // Lee/Acme", "le" matches "Lee" but "nn" does not, and text after the first '@' or '/'
            // is ignored. Values starting with cn=, CN=, email= or EMAIL= never match.
            Pattern pattern = Pattern.compile("\\b" + toRegExStr(fragment),
                                              Pattern.CASE_INSENSITIVE);
            String myValue = null;
            // A '@' or '/' at index 0 does not cut the value.
            if ( value.indexOf("@") > 0) 
            {
                myValue = value.substring(0,value.indexOf("@"));
            }
            else if ( value.indexOf("/") > 0)
            {
                myValue = value.substring(0,value.indexOf("/"));
            } 
            else 
            {
                myValue = value;
            }
            if (pattern.matcher(myValue).find())
            {
                containsFragment = true;
            }
        }
        return containsFragment;
    }

    /**
     * Returns whether a derived Name value has '/null/' in it
     * @param value
     * @return
     */
    private boolean containsNull(String value) 
    {
        // Catches a null component at the start, middle or end, ignoring case: "ann/null" and
        // "null/acme" both count.
        boolean hasNull = false;
        value = value.toLowerCase();
        if ( value.startsWith("null/") || 
           ( value.endsWith("/null")) )
        {
        	hasNull = true;
        }else{
            Pattern containsNull = Pattern.compile("/null/",Pattern.CASE_INSENSITIVE);
            if (containsNull.matcher(value).find())
            {
            	hasNull = true;
            }
        }
        return hasNull;
    }

    /**
     * Returns whether the value begins with the fragment, ignoring case
     * @param personAlias
     * @param fragment
     * @return
     */
    private boolean beginsWithFragment(String personAlias, String fragment) 
    {
		// Case-insensitive prefix test; either argument null gives false, and "Ann@acme" begins
		// with "ann@".
		boolean beginsWithFragment = false;
		
		if (personAlias != null && fragment != null)
		{
			if ((personAlias.toLowerCase()).indexOf(fragment.toLowerCase()) == 0) 
			{
				beginsWithFragment = true;
			}
		}
		return beginsWithFragment;
    }

    /**
     * Returns whether a derived Name value has the Notes
     * canonical signature or not.
     * @param value
     * @return
     */
    private boolean isNotesCanonical(String value) 
    {
        boolean isCanonical = false;
        // Only the all-lower and all-upper prefixes count, so "Cn=" does not.
        if (value != null && (value.startsWith("cn=") || value.startsWith("CN="))) 
        {
            isCanonical = true;
        }
        return isCanonical;
    }

    /**
     * Returns whether a derived Name value has the Notes
     * email signature or not.
     * @param value
     * @return
     */
    private boolean isNotesEmail(String value) 
    {
        boolean isNotesEmail = false;
        // As with isNotesCanonical, a mixed-case prefix such as "Email=" does not count.
        if (value != null && (value.startsWith("EMAIL=") || value.startsWith("email=")) ) 
        {
            isNotesEmail = true;
        }
        return isNotesEmail;
    }
    
    /** 
     * Escapes the characters of the string that might be
     * misinterpreted in a regular expression
     * @param queryStr
     * @return
     */
    public static String toRegExStr(String queryStr)
    {
        String regExStr = null;
        if (queryStr != null) 
        {
            StringBuffer regExStrBuf = new StringBuffer();
            // Each of . * \ ? ( ) { } [ ] | + ^ $ gets a backslash in front, so "a.b" becomes "a\.b".
            // Other characters are copied as they are. Null gives null.
            String delimitedChars = ".*\\?(){}[]|+^$";
            String character = null;
            int i = 0;
            int len = queryStr.length();
            while (i < len) 
            {
                // Both branches take the single character at i.
                character = i + 1 < len ? queryStr.substring(i, i+1) : queryStr.substring(i);
                if (delimitedChars.indexOf(character) >=0)
                {
                    regExStrBuf.append("\\" + character);
                }
                else
                {
                    regExStrBuf.append(character);
                }
                i++;
            }
            regExStr = regExStrBuf.toString();
            
        }
        return regExStr;
    }
    
    /**
     * Returns whether the value of the "type" attribute fits the lookup type:
     * 1 and 4 accept persons, groups and databases, 2 accepts databases only
     * @param type
     * @param attributes
     * @return
     */
    private boolean isCorrectType(int type, List attributes) 
    {
        boolean isCorrectType = false;
        String entryType = getEntryType(attributes);
        // The type value is compared case-sensitively; a missing type attribute yields "" and so
        // false, and lookup types other than 1, 2 and 4 never match.
        if (entryType !=null ) 
        {
            if ( (type == 1)  &&
               	 (entryType.equals(PERSON)         ||
                  entryType.equals(GROUP)          ||
                  entryType.equals(DATABASE) ))
            {
                isCorrectType = true;
            }
            else if ((type == 4)  &&
           	 		 (entryType.equals(PERSON)         ||
                  	  entryType.equals(GROUP)          ||
                  	  entryType.equals(DATABASE) ))
            {
        	  isCorrectType = true;
            }
            else if (	(type == 2)  &&
                 		(entryType.equals(DATABASE))
                    ) 
            {
                isCorrectType = true;
            }
        }
        return isCorrectType;
    }

    private String getEntryType(List attributes)
    {
        // Only the first attribute named exactly "type" counts; it yields its first value, or ""
        // when it has no values or is absent.
        String value = "";
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) 
        {
            NameAttribute attribute = (NameAttribute) iterator.next();
            if (attribute.getName().equals(TYPE)) 
            {
                List values = attribute.getValues();
                if (values != null && !values.isEmpty()) 
                {
                    value = (String) values.get(0);
                }
                break;                  
            }
        }
        return value;
    }
    
    private String getMailDomain(List attributes)
    {
        // Same rule as getEntryType for the maildomain attribute; "" when absent.
        String value = ""; 
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) 
        {
                NameAttribute attribute = (NameAttribute) iterator.next();
                if (attribute.getName().equals(MAILDOMAIN)) 
                {
                    List values = attribute.getValues();
                    if (values != null && !values.isEmpty()) 
                    {
                        value = (String) values.get(0);
                    }
                    break;                  
                }
        }
        return value;
    }

    private String getForm(List attributes)
    {
        // Same rule for the Form attribute; "" when absent.
        String value = ""; 
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) 
        {
                NameAttribute attribute = (NameAttribute) iterator.next();
                if (attribute.getName().equals(FORM)) 
                {
                    List values = attribute.getValues();
                    if (values != null && !values.isEmpty()) 
                    {
                        value = (String) values.get(0);
                    }
                    break;                  
                }
        }
        return value;
    }
    
    private List<String> getDIPNames(List attributes)
    {
        // Value list of the first $DPABDIPNAME attribute, or null when there is none; getDIPMap
        // then falls back to the internet address.
        List<String> value = null; 
        for (Iterator iterator = attributes.iterator(); iterator.hasNext();) 
        {
                NameAttribute attribute = (NameAttribute) iterator.next();
                if (attribute.getName().equals(DPABDIPNAME)) 
                {
                    value =  attribute.getValues();
                    break;                  
                }
        }
        return value;
    }
    
    private List getTypeDownAttri() 
    {	
        // Read on every call. An unset value gives [JobTitle]; an empty string or internetaddress,
        // in any case, gives an empty list; otherwise names are split on commas, trimmed,
        // lower-cased and empty ones skipped, so "Department, JobTitle" gives [department,
        // jobtitle].
        String val = new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets").get(STR_TypeDownAttr, null);
        if (val!=null)   
        {
             _ListOfTypeDropDownAttr.clear();
             if (!"".equals(val)) 
             {
            	if(!(INTERNETADDRESS.equalsIgnoreCase(val)))
            	{
		            String[] attrList = val.split(STR_COMMA);
		            String attributeName = null;
		            for(int i=0;i<attrList.length;i++) 
		            {
		                attributeName = attrList[i].toLowerCase().trim();
		                if("".equals(attributeName)) 
		                {
		                    continue;
		                }
		                _ListOfTypeDropDownAttr.add(attributeName);                            
		            }
            	} 
             }
        } 
        else
        {
            _ListOfTypeDropDownAttr.clear();
            _ListOfTypeDropDownAttr.add(JOBTITLE);
        } 
        return _ListOfTypeDropDownAttr;
    }
    private boolean getIniShowNotesIDIfNoDomain() 
    {
        // read once from the managed settings, default is true
        if (! _bShowNotesIdIfNoDomainInited) 
        {
            _bShowNotesIdIfNoDomain = new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets")
                    .getBoolean(STR_ShowNotesIDIfNoDomain, true);
            _bShowNotesIdIfNoDomainInited = true;
        }
        
        return _bShowNotesIdIfNoDomain;
    }
    
    private String getTypeDownAttriValue(List attributes) 
    {
        // Re-reads the setting; one slot per configured name, in configured order.
        String typeDownValue = null;
        NameAttribute attribute; 
        Iterator iterator = attributes.iterator();
        List attribNames = getTypeDownAttri();
        if(attribNames != null && attribNames.size() > 0) 
        {
            //To get value.
        	String[] typeDownValues = new String[attribNames.size()];
            while(iterator.hasNext() )
            {
                attribute = (NameAttribute)iterator.next();
                for(int i=0; i < attribNames.size(); i++)
                {
                    // Attribute names are compared case-sensitively with the configured names. A
                    // match fills its slot with the first value, or the placeholder when there is
                    // no value or it is null; a later attribute with the same name overwrites the
                    // slot.
                    if(attribute.getName().equals( attribNames.get(i)))
                    {
                        
                        List values = attribute.getValues();
                        if (values != null && !values.isEmpty()) 
                        {
                        	if(values.get(0) == null)
                        	{
                        		typeDownValues[i] = STR_EmptyWithDoubleQuotationMarks;
                        	}
                        	else
                        	{
                            	typeDownValues[i] = (String)values.get(0); 
                        	}
                        }
                        else
                        {
                        	typeDownValues[i] = STR_EmptyWithDoubleQuotationMarks;
                        }
                        break;
                    }
                }
            }
            
            // Slots are joined with ", ", unfilled ones becoming the placeholder: for [department,
            // location] with department "Sales" and no location the value is Sales, " ". Null only
            // when no names are configured.
            typeDownValue = (typeDownValues[0] == null) ? STR_EmptyWithDoubleQuotationMarks : typeDownValues[0];
            for(int i=1; i<attribNames.size(); i++)
            {
                typeDownValue = typeDownValue + commaSpace +  ((typeDownValues[i] == null) ? STR_EmptyWithDoubleQuotationMarks : typeDownValues[i]);
            }
            
            
        }
        return typeDownValue;
    }
    
    /**
     * Returns true when the name has no '@', there is no mail domain
     * and the entry is not a group.
     * @param displayName
     * @param attributes
     * @param domain
     * @return
     */
    private boolean useEmailAsDisplayName(String displayName, List attributes, String domain)
    {
        boolean possibleEmail = false;
        
        if (displayName != null && displayName.indexOf("@") == -1 ) 
        {
            // A null domain is treated like an empty one.
            if (domain == null) 
            {
                domain = "";
            }
            
            if (domain.length() == 0) 
            {
                possibleEmail = true;
                
                if (possibleEmail) 
                {
                    // let's get entryType
                    String entryType = getEntryType(attributes);
                    if (entryType!= null && entryType.length() > 0 && entryType.equalsIgnoreCase(GROUP)) 
                    {
                        // groups keep their notes name
                        possibleEmail = false;
                    }                    
                }

            }
        }
        return possibleEmail;
    }
    
    /**
     * <p>Inner class used to return information from collectSecondaryEmails.</p>
     */
    public static final class SecondaryEmailInfo 
    {
        /**
         * Display-name form of the mail address, set when a mailaddress attribute is seen.
         */
        public String mailAddress = null;
        /**
         * Unique first values of the secondary address attributes, in arrival order.
         */
        public List secondaryEmails = null;
        /**
         * Maps each address to the names of the attributes that held it.
         */
        public Map attribMap = null;
        /**
         * Maps a label attribute name, as returned by the lookup, to its label text.
         */
        public Map eLabelMap = null;
        
        /**
         * Starts with empty collections so collectSecondaryEmails can add to them at once.
         */
        public SecondaryEmailInfo() 
        {
            secondaryEmails = new ArrayList();
            attribMap = new HashMap();
            eLabelMap = new HashMap();
        }
    }

    /**
     * Returns the directory catalog matches, sorted by their result string
     * @param searchString
     * @param lookupType
     * @param altLanguages
     * @param options
     * @return
     */
    public ServiceQueryResult[] getDircatData(String searchString, int lookupType, String altLanguages, TypeaheadOptions options) 
    {
        // dircat true and isRemote false, with a freshly constructed TypeaheadOptions as in
        // getRemoteData; the result is sorted by result string with no DIP weighting.
        Map nameLookup = getNamelookupMap(searchString, false, true, false, lookupType, altLanguages, new TypeaheadOptions());
        Object[] tempResult = nameLookup.values().toArray(new ServiceQueryResult[0]);
        return getSortedResult((ServiceQueryResult[])tempResult);
    }

    /**
     * Returns local name lookup matches without the directory catalog,
     * sorted by their DIP weights
     * @param searchString
     * @param lookupType
     * @param altLanguages
     * @param options
     * @return
     */
    public ServiceQueryResult[] getLocalwithoutDircatData(String searchString, int lookupType, String altLanguages, TypeaheadOptions options) 
    {
        // Handles lookup types 1 and 2 only, with the directory catalog excluded; other types
        // return null. The name lookup and the common-name filtering below both use the options
        // argument. No subject terms are added.
        if (searchString==null || "".equals(searchString)) 
        {
            return new ServiceQueryResult[]{};
        }
        
        Map nameLookup = null;
        
        // Sorted Name matches
        ServiceQueryResult[] sortedTermNested = null;
        
        // Returned matches
        ServiceQueryResult[] result = null;
        
        Map outNameMatches = null;
        List lookupPersons = null;
        
        switch(lookupType)
        {
            case 1:
            case 2:
                // No need to obtain table again if we already have it
                if(dipTableSet == null) 
                {
                    // Shared static DIP id set, built once; it must exist before the lookup below
                    // so setOtherEmails can check addresses against it.
                    dipTableSet = getDipTableSet(getTopNPeople());
                }
                
                // Get Data from NameLookup
                nameLookup = getNamelookupMap(searchString, false, false, true, lookupType, altLanguages, options);
                int count = nameLookup.size();
                
                //perf for single result
                if(count == 1) 
                {
                    // A single match is returned as it is, without weighting.
                    Set nameLookupValues = nameLookup.entrySet();
                    result = new ServiceQueryResult[1];
                    Iterator itr = nameLookupValues.iterator();
                    while (itr.hasNext()) 
                    {
                        Map.Entry mapEntry = (Map.Entry)(itr.next());
                        ServiceQueryResult singleMatch = (ServiceQueryResult)(mapEntry.getValue());
                        result[0] = singleMatch;
                    }
                } 
                else 
                {
                    // Entries from Name lookup
                    outNameMatches = nameLookup;
                    Set unsortedNames = outNameMatches.keySet();
                    
                    lookupPersons = new ArrayList();
                    int personIdx = 0;
                    Object tempObject = null;
                    for (Iterator it = unsortedNames.iterator(); it.hasNext();) 
                    {
                        String personAlias = (String) it.next();
                        tempObject = outNameMatches.get(personAlias);
                        if (tempObject instanceof ServiceQueryResult) 
                        {
                            tempObject = ((ServiceQueryResult) tempObject).getData();
                            if (tempObject instanceof IPerson) 
                            {
                                lookupPersons.add((IPerson) tempObject);
                            }
                            if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                            {
                                TypeaheadIpcLogger.get().finest(" lookupPersons [" + personIdx + "] : " + ((IPerson) tempObject).getDisplayName());
                            }
                        }
                        personIdx++;
                    }
                    // Any matches from Name lookup are mapped to matches in DIP table and a Map is returned
                    Map dipPersonsWeightsMap = getDIPMap(lookupPersons, getTopNPeople());
                    // Store unsorted Data from name lookup in an array
                    String[] computedNames = (String[])unsortedNames.toArray(new String[0]);
                    // computedWeights maps the name lookup keys to their dip weights
                    Map computedWeights = new HashMap();
                    // Same normalisation and zero default as in getLocalData: each key is
                    // lower-cased, reduced to its angle-bracket address and canonicalised before
                    // the weight lookup.
                    double doubleWeight = 0;
                    // Parsing the name lookup items and checking if these exist in the DIP Table
                    for (int i=0; computedNames != null && i< computedNames.length; i++) 
                    {
                        String computedName = (computedNames[i] == null ? null : computedNames[i].toString());
                        String normalizedNamePerson = (computedName == null ? null : computedName.toLowerCase());
                        if (normalizedNamePerson != null && normalizedNamePerson.length() > 0) 
                        {
                            normalizedNamePerson = makeNameCanonical(parse82xAddress(normalizedNamePerson));
                        }
                        
                        doubleWeight = 0.0;
                        if (dipPersonsWeightsMap.get(normalizedNamePerson) != null) 
                        {
                            Object dipObject = dipPersonsWeightsMap.get(normalizedNamePerson);
                            String weightText = dipObject.toString();
                            doubleWeight = Double.parseDouble(weightText);
                        }
                        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                        {
                            TypeaheadIpcLogger.get().finest(" dipMap personAlias [" + i + "] : " + normalizedNamePerson);
                        }
                        computedWeights.put(computedName, doubleWeight);
                    }
                    
                    // Sort the name lookup keys by their dip weights
                    List dippairs = new ArrayList();
                    dippairs.addAll(computedWeights.entrySet());
                    Collections.sort(dippairs, new DIPVectorEntryComparator());
                    String mysortedNames[] = new String[dippairs.size()];
                    Iterator pairIterator;
                    
                    // Sized for names only, since no subject terms are appended here.
                    sortedTermNested = new ServiceQueryResult[mysortedNames.length];
                    
                    pairIterator = dippairs.iterator();
                    int mindex = 0;
                    while (pairIterator.hasNext()) 
                    {
                        Map.Entry mentry = (Map.Entry) pairIterator.next();
                        if (TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
                        {
                            TypeaheadIpcLogger.get().finest(" sortedNamesSet [" + mindex + "] : " + mentry.getKey() + "="
                                    + mentry.getValue());
                        }
                        mysortedNames[mindex++] = (String) mentry.getKey();
                    }
                    int sortNestedIdx = 0;
                    
                    List commonNamesList = null;
                    // Common-name mode keeps the first result per lower-cased display name in
                    // weight order and drops results whose data is not an IPerson.
                    if (options.isCommonNameOnly()) 
                    {
                        commonNamesList = new ArrayList();
                    }
                    
                    for(int j=0; j < mysortedNames.length; j++) 
                    {
                        String key = mysortedNames[j];
                        ServiceQueryResult queryResult = (ServiceQueryResult) nameLookup.get(key);
                        if (options.isCommonNameOnly()) 
                        {
                            if (queryResult!=null && queryResult.getData()!=null && queryResult.getData() instanceof IPerson) 
                            {
                                IPerson oneIPerson = (IPerson) queryResult.getData();
                                if (oneIPerson.getDisplayName() != null) 
                                {
                                    String commonName = oneIPerson.getDisplayName().toLowerCase();
                                    if (!commonNamesList.contains(commonName)) 
                                    {
                                        sortedTermNested[sortNestedIdx] = queryResult;
                                        commonNamesList.add(commonName);
                                        sortNestedIdx++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            sortedTermNested[sortNestedIdx] = queryResult;
                            sortNestedIdx++;
                        }
                    }
                    
                    if (options.isCommonNameOnly()) 
                    {
                        result = new ServiceQueryResult[sortNestedIdx];
                        for(int j=0; j < sortNestedIdx; j++) 
                        {
                            result[j] = sortedTermNested[j];
                        }
                    }
                    else
                    {
                        // Outside common-name mode the full array is returned, with every slot
                        // filled.
                        result = sortedTermNested;
                    }
                }
                break;
            default:
                break;
        }
        
        // Every branch returns result; FINEST only adds logging of the non-empty slots.
        if(TypeaheadIpcLogger.get().isLoggable(java.util.logging.Level.FINEST))
        {
            if(sortedTermNested != null)
            {
                for(int i=0; i < sortedTermNested.length; i++)
                {
                    ServiceQueryResult queryResult = sortedTermNested[i];
                    if (queryResult != null)
                    {
                        TypeaheadIpcLogger.get().finest( new StringBuffer("NL RESULTS:")
                            .append(queryResult.getResult()).toString());
                    }
                    
                }
                return result;
            }
            else
            {
                return result;
            }
        }    
        else
        {
            return result;
        }
    }
    
    
}
