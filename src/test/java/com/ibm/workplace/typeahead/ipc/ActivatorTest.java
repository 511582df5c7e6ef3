/*
 * Starts the plug-in's Activator on a fresh framework, with a dispatcher already registered, and
 * checks four things: that it finds that dispatcher, that it finds a replacement registered later,
 * how two competing settings resolve, and how resource strings are looked up.
 */
package com.ibm.workplace.typeahead.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.workplace.notes.ipc.IDispatcherService;

import example.TypeaheadHost;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The plug-in's start: the dispatcher registered before start and its successor, the settings, the
 * log strings.
 */
class ActivatorTest {

	@Test
	void startFindsTheDispatcherAndReadsTheSettings() throws Exception {
		// Both settings are set before start, so the test shows which one wins when both are
		// present.
		System.setProperty("com.ibm.notes.desktopsets.TypeaheadShowServerFirst", "1");
		System.setProperty("com.ibm.notes.desktopsets.$TypeaheadShowDircatFirst", "2");
		BundleContext context = TypeaheadHost.startFramework().getBundleContext();
		IDispatcherService dispatcher = message -> {
		};
		// The registration is kept so the first dispatcher can be withdrawn later in the test.
		ServiceRegistration<IDispatcherService> registration = context.registerService(IDispatcherService.class, dispatcher, null);
		Activator activator = new Activator();
		activator.start(context);

		assertSame(dispatcher, Activator.getDefault().getDispatcherService());
		// a dispatcher that replaces an unregistered one is found
		registration.unregister();
		IDispatcherService next = message -> {
		};
		context.registerService(IDispatcherService.class, next, null);
		assertSame(next, Activator.getDefault().getDispatcherService());
		// dircat-first overrides server-first
		assertTrue(Activator.showDircatFirst());
		assertFalse(Activator.showServerFirst());
		assertEquals("No e-mail address", Activator.getResourceString("str.typeahead.ipc.no.email"));
		// An unknown key comes back as the key itself.
		assertEquals("no.such.key", Activator.getResourceString("no.such.key"));
	}
}
