/*
 * Deletes a contact from the user's names database after a confirmation prompt, and reports each
 * deletion to the DIP document processor. The run method reads the person given to a constructor
 * or setPerson and decides from its form whether it is a recent contact or one of the user's own.
 * After the user confirms, it opens a full-access Notes session on this thread and finds the names
 * database. It then builds a search formula from the person's type and address and permanently
 * removes every matching document. For each removed document it sends one delete update carrying
 * that document's $DPABDIPNAME values plus the contact's name or address.
 */
package com.ibm.workplace.typeahead.ipc.action;

import com.ibm.workplace.dip.core.DIPDocumentProcessor;
import com.ibm.workplace.dip.data.DIPMember;
import com.ibm.workplace.dip.data.DIPMemberImpl;
import com.ibm.workplace.dip.data.DIPUpdate;
import com.ibm.workplace.dip.data.DIPUpdateImpl;
import com.ibm.workplace.dip.exception.DIPException;
import com.ibm.workplace.typeahead.action.IContactAction;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.strings.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action class that is implemented to perform the Delete Person action
 */
public class DeleteContactAction extends Action implements IContactAction
{

    /**
     * The contact acted on. run dereferences it without a null check, so a person must be supplied
     * through a constructor or setPerson before run is called.
     */
    private IPerson _person;
    /**
     * Key of the Notes environment variable that lists the names databases; only its first
     * comma-separated entry is opened.
     */
    private static String _names = "NAMES";
    /**
     * Fallback database path, used when that variable is unset or empty.
     */
    private static String _defaultNames = "names.nsf";

    // form fields
    private static String _dpabPersonFormName = "DPABperson";
    private static String _dpabGroupFormName = "DPABgroup";
    /**
     * Person and Group are the forms searched for the user's own contacts; the two DPAB forms
     * above are searched for recent contacts.
     */
    private static String _personFormName = "Person";
    private static String _groupFormName = "Group";
    /**
     * Compared case-insensitively with the person's type to pick the group branch, which matches
     * on ListName and reports the display name instead of the mail address.
     */
    private static String _groupType = "Group";
    /**
     * Item whose values are copied, ahead of the contact's name or address, into each delete
     * update.
     */
    private static String _DPABDIPNAME = "$DPABDIPNAME";
    private static final String DEFAULT_USERID = "dipuser@nodomain.com";
    /**
     * One shared member, set as the user on every delete update this class sends.
     */
    private static DIPMember dummyUser = new DIPMemberImpl("E", "N", DEFAULT_USERID);

    public DeleteContactAction()
    {
        _person = null;
    }

    public DeleteContactAction(IPerson person)
    {
        _person = person;
    }
    
    /**
     * Replaces the contact that the next run call acts on.
     */
    public void setPerson(IPerson person)
    {
        _person = person;
    }

    // Escapes backslashes and quotes so a value can sit inside a formula string literal
    private static String escapeFormulaValue(String value)
    {
        if (value == null)
            return null;
        // Backslashes are escaped before quotes; in the reverse order the backslash put in front
        // of each quote would be doubled again. For example, a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    public void run()
    {

        // A null form equals neither DPAB name, so it is treated as one of the user's own
        // contacts.
        String form = _person.getForm();
        boolean deletingMyDPAB = false;

        // Contacts stored with the DPAB forms are recent contacts; anything else is one of the user's own contacts
        if (!_dpabPersonFormName.equalsIgnoreCase(form) && !_dpabGroupFormName.equalsIgnoreCase(form))
        {
            deletingMyDPAB = true;
        }

        // The dialog is given the active workbench window's shell as its parent only on GTK; on
        // other platforms a null parent is passed.
        Shell shell = null;
        if (SWT.getPlatform().equalsIgnoreCase("gtk")) //$NON-NLS-1$
        {
          IWorkbench workbench = PlatformUI.getWorkbench();
          IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
          shell = window.getShell();
        }
        // The reminder text differs for own and recent contacts. Nothing is searched or changed
        // unless the user confirms.
        boolean result = MessageDialog.openConfirm(shell, 
        		Messages.deletecontactDialogTitle,
                deletingMyDPAB?
                        Messages.bind(Messages.deleteMyContactDialogReminder, _person.getDisplayName()):
                        Messages.bind(Messages.deleteRecentContactDialogReminder, _person.getDisplayName()));

        if (result)
            {
                // The Notes thread is initialised before any session call, and it is terminated in
                // the finally block, so every confirmed run pairs sinitThread with stermThread.
                NotesThread.sinitThread();
                Session s = null;
                try
                {
                    s = NotesFactory.createSessionWithFullAccess();
                    if (s != null)
                    {
                        Database nameDb = null;
                        // For example, NAMES=mine.nsf,team.nsf opens mine.nsf.
                        String dpabNab = s.getEnvironmentString(_names, true);
                        if (dpabNab != null && !dpabNab.equals("")) //$NON-NLS-1$
                        {
                            String dpabNabs[] = dpabNab.split(","); //$NON-NLS-1$
                            nameDb = s.getDatabase(null, dpabNabs[0]);
                        }
                        else
                        {
                            nameDb = s.getDatabase(null, _defaultNames);
                        }

                        if (nameDb != null)
                        {
                            DocumentCollection searchDocs = null;
                            String formula = null;
                            // Parses the mail address as a Notes name, so that its RFC 821 part
                            // and canonical form can be used in the formula.
                            Name person = s.createName(_person.getMailAddress());

                            if (!deletingMyDPAB)
                            {
                                // When the type is null, formula stays null and no document is
                                // touched.
                                if (_person.getType() != null)
                                {
                                    if (_groupType.toLowerCase().equals(_person.getType().toLowerCase()))
                                        formula = "(Form=\"" + _dpabGroupFormName + "\")" + " & (" + "(@LowerCase(ListName)=@LowerCase(\"" + escapeFormulaValue(_person.getDisplayName()) + "\")))";
                                    else
                                    {
                                        String adr = person.getAddr821();

                                        if (adr.length() == 0)
                                        {
                                            formula = "(Form=\"" + _dpabPersonFormName + "\")" + " & (" + "(@LowerCase(MailAddress)=@LowerCase(\"" + escapeFormulaValue(person.getCanonical()) + "\")))";
                                        }
                                        else
                                        {
                                            formula = "(@LowerCase(Form)=@LowerCase(\"" + _dpabPersonFormName + "\"))" + " & " + "@Contains(MailAddress;" + "\"" + escapeFormulaValue(adr) + "\")";
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // The same three cases as above, run against the Group and Person
                                // forms used for the user's own contacts.
                                if (_person.getType() != null)
                                {
                                    if (_groupType.toLowerCase().equals(_person.getType().toLowerCase()))
                                        formula = "(Form=\"" + _groupFormName + "\")" + " & (" + "(@LowerCase(ListName)=@LowerCase(\"" + escapeFormulaValue(_person.getDisplayName()) + "\")))";
                                    else
                                    {
                                        String adr = person.getAddr821();

                                        if (adr.length() == 0)
                                        {
                                            formula = "(Form=\"" + _personFormName + "\")" + " & (" + "(@LowerCase(MailAddress)=@LowerCase(\"" + escapeFormulaValue(person.getCanonical()) + "\")))";
                                        }
                                        else
                                        {
                                            formula = "(@LowerCase(Form)=@LowerCase(\"" + _personFormName + "\"))" + " & " + "@Contains(MailAddress;" + "\"" + escapeFormulaValue(adr) + "\")";
                                        }
                                    }
                                }
                            }

                            if (formula != null)
                            {
                                searchDocs = nameDb.search(formula);

                                if (searchDocs != null)
                                {                                   
            						/*Each matching document is removed permanently and a delete update
                                    carrying its $DPABDIPNAME values plus the contact's name or address
                                    is passed to the DIP document processor*/
                                        
                                    Document nextDoc;
                                    for (Document doc = searchDocs.getFirstDocument(); doc != null; doc = nextDoc)
                                    {
                                        // fetch the next document before this one is removed
                                        nextDoc = searchDocs.getNextDocument(doc);

                                        // Both the values and whether the item exists are read
                                        // before removal, because the update is built after the
                                        // document is gone.
                                        Vector itemValues = doc.getItemValue(_DPABDIPNAME);
                                        boolean hasDpabFlag = doc.hasItem(_DPABDIPNAME);
                                        // The true argument forces removal even if the document
                                        // was changed elsewhere after it was read.
                                        doc.removePermanently(true);

                                    	// A new one-element list is built for each document, so
                                    	// the processor is called once per match.
                                    	List<DIPUpdate> requests = new ArrayList();
                                        DIPUpdate docUpdate = new DIPUpdateImpl();

                                        // delete update
                                        docUpdate.setType(3);

                                        // Add the dummyUser as member
                                        docUpdate.setUser(dummyUser);
                                        
                                        // Also add dpabdipname
                                        int count = 0;
                                        // With two $DPABDIPNAME values the array has three slots:
                                        // the values at 0 and 1 and the contact at 2. Without the
                                        // item it has one slot, which holds only the contact.
                                        // After the loop, count equals the number of values, so it
                                        // indexes the last slot. A null value leaves its slot
                                        // null.
                                        String[] data = null;
                                        
                                        if (hasDpabFlag){
                                        	data = new String[itemValues.size() + 1];
                                        	for (; count < itemValues.size(); count++){
                                            	if(itemValues.get(count)!=null)
                                        		data[count] = itemValues.get(count).toString();
                                        	}
                                          }else
                                          {
                                        	data = new String[1];
                                          }
                                        
                                        // the contact itself is the last entry
                                        if (_person.getType() != null && _groupType.toLowerCase().equals(_person.getType().toLowerCase())){
                                        	// Groups are identified by display name and persons by
                                        	// mail address, matching the fields their formulas
                                        	// searched.
                                        	data[count]= _person.getDisplayName();
                                        }else {
                                        	data[count]= _person.getMailAddress();
                                        }
                                                                               
                                        docUpdate.setUpdateObject(data);

                                        requests.add(docUpdate) ;
                                        // Each update is sent right after its document is removed,
                                        // so a failure in a later document leaves the earlier
                                        // deletions and their updates in place.
                                        DIPDocumentProcessor.getDocProcessor().processChanges(requests);
                                        doc.recycle();
                                    }

                                }
                            }

                        }
                    }
                }

                catch (NotesException e)
                {
                    // NotesException and DIPException are only printed; the caller gets no signal,
                    // and the loop stops at the failing document.
                    e.printStackTrace();
                }
                catch (DIPException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (s != null)
                    {
                        try
                        {
                            // A failure while recycling the session is ignored, so stermThread
                            // still runs.
                            s.recycle();
                        }
                        catch (NotesException e)
                        {
                        }
                    }
                    NotesThread.stermThread();
                }

            }

    }

    /** 
    * Return the phrase for menu on menu list.
    * 
    * @return the menu string.
    */
    public String getText()
    {
        // Label shown for this action in the contact menu.
        return Messages.deletecontactMenu;
    }

}
