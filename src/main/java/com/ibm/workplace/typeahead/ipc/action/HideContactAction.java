/*
 * Hides a contact from typeahead by rewriting its documents in the user's names database instead
 * of deleting them. The run method asks for confirmation, opens a full-access Notes session and
 * finds the names database the same way the delete action does. It builds a search formula from
 * the person's type and address, in part through buildFormulaString. For each matching document it
 * advances the $DPABState and $DPAB_State items, switches the form to DPABIgnorePerson or
 * DPABIgnoreGroup, and saves it. The person must be set before run, and the thread and session
 * opened after confirmation are released in a finally block.
 */
package com.ibm.workplace.typeahead.ipc.action;

import com.ibm.workplace.typeahead.action.IContactAction;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.strings.Messages;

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
 * Action class that is implemented to perform the Hide from Typeahead action
 */
public class HideContactAction extends Action implements IContactAction
{

    /**
     * Must be non-null when run is called, because run reads its form, type, display name and mail
     * address.
     */
    private IPerson _person;
    /**
     * Key of the environment variable listing the names databases; only its first comma-separated
     * entry is used, and names.nsf is the fallback.
     */
    private static String _names = "NAMES";
    private static String _defaultNames = "names.nsf";
    private static String _dpabPersonFormName = "DPABperson";
    private static String _dpabGroupFormName = "DPABgroup";
    private static String _personFormName = "Person";
    private static String _groupFormName = "Group";
    private static String _groupType = "Group";
    /**
     * The two state items are always written together, with the same value.
     */
    private static String $DPABState = "$DPABState";
    private static String $DPAB_State = "$DPAB_State";
    /**
     * Item read from each match to choose the ignore form; only its first value counts, compared
     * case-insensitively with Group.
     */
    private static String TYPE = "type";
    /**
     * Item that is replaced on every match, turning the document into one of the ignore forms
     * below.
     */
    private static String FORM = "form";
    
    
    private static String DPABIgnoreGroup = "DPABIgnoreGroup";
    private static String DPABIgnorePerson = "DPABIgnorePerson";
    private static String ListName = "ListName";
    private static String MailAddress = "MailAddress";

    public HideContactAction()
    {
        _person = null;
    }

    public HideContactAction(IPerson person)
    {
        _person = person;
    }
    
    public void setPerson(IPerson person)
    {
        _person = person;
    }

    // Escapes backslashes and quotes so a value can sit inside a formula string literal
    private static String escapeFormulaValue(String value)
    {
        if (value == null)
            return null;
        // Backslashes are escaped first, so the backslash added before each quote is not doubled;
        // a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String buildFormulaString(String formName, String fieldName, String value){
    	StringBuffer buffer = new StringBuffer("");
    	buffer.append("( @LowerCase(Form)=@LowerCase(\"");
    	buffer.append(formName);
    	buffer.append("\"))  & ( (@LowerCase(");
    	buffer.append(fieldName);
    	buffer.append(")=@LowerCase(\"");
    	buffer.append(escapeFormulaValue(value));
    	buffer.append("\")))");
    	
    	return buffer.toString();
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

        Shell shell = null;
        // Only on GTK does the dialog get the active window's shell as its parent.
        if (SWT.getPlatform().equalsIgnoreCase("gtk")) //$NON-NLS-1$
        {
          IWorkbench workbench = PlatformUI.getWorkbench();
          IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
          shell = window.getShell();
        }
        // Both branches bind the same hide reminder under the delete dialog title, so only the
        // search forms below depend on deletingMyDPAB.
        boolean result = MessageDialog.openConfirm(shell, 
        		Messages.deletecontactDialogTitle,
                deletingMyDPAB?
                        Messages.bind(Messages.hideInTypeaheadDialogReminder, _person.getDisplayName()):
                        Messages.bind(Messages.hideInTypeaheadDialogReminder, _person.getDisplayName()));

        if (result)
            {
                // Every confirmed run pairs sinitThread here with stermThread in the finally
                // block.
                NotesThread.sinitThread();
                Session s = null;
                try
                {
                    s = NotesFactory.createSessionWithFullAccess();
                    if (s != null)
                    {
                        Database nameDb = null;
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
                            // Parsed as a Notes name so that its RFC 821 part and canonical form
                            // feed the formula.
                            Name person = s.createName(_person.getMailAddress());

                            if (!deletingMyDPAB)
                            {
                                // When the type is null, no formula is built and no document
                                // changes.
                                if (_person.getType() != null)
                                {
                                    if (_groupType.toLowerCase().equals(_person.getType().toLowerCase()))
                                        formula = buildFormulaString(_dpabGroupFormName, ListName, _person.getDisplayName());
                                    else
                                    {
                                        String adr = person.getAddr821();
                                        if (adr.length() == 0){
                                            formula = buildFormulaString(_dpabPersonFormName, MailAddress, person.getCanonical());
                                        }
                                        else
                                        {
                                            formula = "(@LowerCase(Form)=@LowerCase(\"" + _dpabPersonFormName + "\"))" + " &" + "(@Contains("+MailAddress+";" + "\"" + escapeFormulaValue(adr) + "\"))";
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // The same three cases, run against the Person and Group forms of
                                // the user's own contacts.
                                if (_person.getType() != null)
                                {
                                    if (_groupType.toLowerCase().equals(_person.getType().toLowerCase()))
                                        formula = buildFormulaString(_groupFormName, ListName, _person.getDisplayName());
                                    else
                                    {
                                        String adr = person.getAddr821();

                                        if (adr.length() == 0)
                                        {
                                            formula = buildFormulaString(_personFormName, MailAddress, person.getCanonical());
                                        }
                                        else
                                        {
                                            formula = "(@LowerCase(Form)=@LowerCase(\"" + _personFormName + "\")) &" +  "(@Contains("+MailAddress+";" + "\"" + escapeFormulaValue(adr) + "\"))";
                                        }
                                    }
                                }
                            }

                            if (formula != null)
                            {
                                searchDocs = nameDb.search(formula);

                                if (searchDocs != null)
                                {
                                    Document nextDoc;
                                    for (Document doc = searchDocs.getFirstDocument(); doc != null; doc = nextDoc)
                                    {
                                        // fetch the next document before this one is recycled
                                        nextDoc = searchDocs.getNextDocument(doc);

                                    	// A missing item, an empty item or a null first value all
                                    	// leave state empty, which is handled the same as 0.
                                    	String state = "";
                                        // change $DPAB_State to 20(50=>70) and update the form to DPABIgnorePerson/DPABIgnoreGroup.
                                    	Vector dpabStatevector = doc.getItemValue($DPABState);
                                    	Vector typevector = doc.getItemValue(TYPE);
                                    	
                                    	if(dpabStatevector != null && dpabStatevector.size()>0)
                                    	{
		                                	state = ( doc.getItemValue($DPABState).get(0) == null ? "" : dpabStatevector.get(0).toString());
                                    	}
                                    	// Worked transitions: empty or 0 becomes 20, and 50
                                    	// becomes 70. Any other value, such as 20 left by an
                                    	// earlier hide, stays as it is, but the form below is
                                    	// still changed.
                                    	if ("0".equals(state) || "".equals(state))
                                    	{
                                    		doc.replaceItemValue($DPABState, "20");
                                    		doc.replaceItemValue($DPAB_State, "20");
                                    	}else if("50".equals(state))
                                    	{
                                    		doc.replaceItemValue($DPABState, "70");
                                    		doc.replaceItemValue($DPAB_State, "70");
                                    	}
                                        
                                    	// The form is chosen from the document's own type item,
                                    	// not from the person's type that chose the formula. A
                                    	// missing or empty type item gives DPABIgnorePerson.
                                    	if (typevector != null && typevector.size()>0
                                    			&& _groupType.equalsIgnoreCase(typevector.get(0).toString()))
                                    		doc.replaceItemValue(FORM, DPABIgnoreGroup);
                                    	else
                                    		doc.replaceItemValue(FORM, DPABIgnorePerson);
                                    	
                                    	// With force and makeResponse both false, a conflicting
                                    	// edit made elsewhere keeps this save from taking effect
                                    	// rather than being overwritten.
                                    	doc.save(false,false);
                                    	
                                    	// Frees the document's native handle; the next document
                                    	// has already been fetched, so the loop can continue.
                                    	doc.recycle();
                                    }
                                }
                            }

                        }
                    }
                }

                catch (NotesException e)
                {
                    // Failures are only printed. Documents saved before the failure keep their new
                    // state and form.
                    e.printStackTrace();
                }
                finally
                {
                    if (s != null)
                    {
                        try
                        {
                            // A recycle failure is ignored so that stermThread still runs.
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
        return Messages.hideInTypehead;
    }

}
