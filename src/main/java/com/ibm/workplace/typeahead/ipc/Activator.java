package com.ibm.workplace.typeahead.ipc;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/** 
 * Notes client typeahead service plugin control.
 * The plugin lifecycle calls start() when bundle is activated
 * and calls stop() when the bundle is deactivated.
 */ 
public class Activator extends Plugin {

	/**
	 * Identifier string for this plugin.
	 */
	public static final String PLUGIN_ID = "com.ibm.workplace.typeahead.ipc"; //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop(). While it is null, getResourceString returns
	 * the key unchanged.
	 */
	private static Activator plugin;

	private BundleContext context;
	private ResourceBundle resourceBundle;
	
	private IDispatcherService dispatcherService;

	protected static final String TypeaheadShowServerFirst = "TypeaheadShowServerFirst"; //$NON-NLS-1$
	private static boolean bTypeaheadShowServerFirst = false;
	private static boolean bTypeaheadShowServerFirstInit = false;
	private static final String TypeaheadShowDircatFirst = "$TypeaheadShowDircatFirst";	//$NON-NLS-1$ 
	private static boolean bTypeaheadShowDircatFirst = false;
	private static boolean bTypeaheadShowDircatFirstInit = false;

	public Activator() {
		plugin = this;
		try {
			// If this bundle is missing, resourceBundle stays null and every lookup returns its
			// key.
			resourceBundle = ResourceBundle.getBundle("com.ibm.workplace.typeahead.ipc.LogMessages");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;

		// REGISTERED looks up and caches the dispatcher, so a service registered after start() is
		// picked up; UNREGISTERING clears the cache, so the next lookup finds its successor.
		ServiceListener serviceListener  = new ServiceListener(){
			public void serviceChanged(ServiceEvent event) {
				switch(event.getType()) {
				case ServiceEvent.REGISTERED:
					getDispatcherService();
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) 
						TypeaheadIpcLogger.get().finest("The Typeahead ipc service has registered");	//$NON-NLS-1$
					break;
				case ServiceEvent.MODIFIED:
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) 
					TypeaheadIpcLogger.get().finest("The Typeahead ipc service has been modified");	//$NON-NLS-1$
					break;
				case ServiceEvent.UNREGISTERING:
					dispatcherService = null;
					if (TypeaheadIpcLogger.get().isLoggable(Level.FINEST)) 
					TypeaheadIpcLogger.get().finest("The Typeahead ipc service has unregistered");	//$NON-NLS-1$
					break;
				}
			}
		};

		// The filter limits events to services registered under the IDispatcherService class name.
		context.addServiceListener(serviceListener, "(objectClass="+IDispatcherService.class.getName()+")");   //$NON-NLS-1$ //$NON-NLS-2$
		
		// Keep this order. showDircatFirst clears the server-first flag when dircat-first is on.
		// If the calls were swapped, showServerFirst would already be initialised and the flag
		// would stay cleared.
		showServerFirst();
		showDircatFirst();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Gets a string from the resource bundle. We
	 * don't want to crash because of a missing String.
	 * Returns the key if not found.
	 */
	public static String getResourceString(String key) {
		Activator def = getDefault();
		if (def != null) {
			ResourceBundle bundle = getDefault().getResourceBundle();
			try {
				return (bundle != null) ? bundle.getString(key) : key;
			} catch (MissingResourceException e) {
				return key;
			}
		} else
			return key;
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public IDispatcherService getDispatcherService(){
		// Once a service is cached, it is returned without another lookup until it unregisters.
		// The result stays null until a service reference exists, so callers must handle null.
		if( dispatcherService == null ){
			synchronized(plugin){			
				ServiceReference serviceReference = context.getServiceReference(IDispatcherService.class.getName());
				if (serviceReference != null) {
					dispatcherService= (IDispatcherService) context.getService(serviceReference);
				}
			}
		}
		return dispatcherService;
	}
	
	public static boolean showServerFirst() {
		
		// The setting is read only on the first call and cached in static fields for the life of
		// the class.
		if (!bTypeaheadShowServerFirstInit) {
	        ManagedSettingsScope mscope = new ManagedSettingsScope();
	        String typeahead = mscope.getNode("com.ibm.notes.desktopsets").get(TypeaheadShowServerFirst, null);    //$NON-NLS-1$
	        if (typeahead != null) {
	        	// Only a value above zero turns the flag on; "0" or a negative value leaves it
	        	// false. A non-numeric value throws NumberFormatException before the init flag is
	        	// set, so the next call reads the setting again.
	        	if (Integer.parseInt(typeahead) > 0) {
	        	    bTypeaheadShowServerFirst = true;
	        	}
	        }
	        bTypeaheadShowServerFirstInit = true;
		}
		return bTypeaheadShowServerFirst;
	}
	
	public static boolean showDircatFirst() {
		if (!bTypeaheadShowDircatFirstInit) {
			ManagedSettingsScope mscope = new ManagedSettingsScope();
			String typeahead = mscope.getNode("com.ibm.notes.desktopsets").get(TypeaheadShowDircatFirst, null);  //$NON-NLS-1$
			if (typeahead != null) {
				if (Integer.parseInt(typeahead) > 0) {
					bTypeaheadShowDircatFirst = true;
					// Dircat-first overrides server-first, so when this setting is positive the
					// two flags are never both true.
					bTypeaheadShowServerFirst = false;
				}
			}
			bTypeaheadShowDircatFirstInit = true;
		}
		return bTypeaheadShowDircatFirst;
	}
	
}
