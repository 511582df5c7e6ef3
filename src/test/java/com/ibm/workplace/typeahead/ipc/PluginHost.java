package com.ibm.workplace.typeahead.ipc;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;

import example.TypeaheadHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.osgi.framework.launch.Framework;

/**
 * Starts the plug-in as the host example does, on this thread as the SWT thread, and hands it IPC
 * messages, collecting what it posts.
 */
final class PluginHost {
	final List<String> posted = new CopyOnWriteArrayList<>();
	final Framework framework;
	final Display display;
	final TypeaheadIpcListener listener;

	PluginHost() throws Exception {
		framework = TypeaheadHost.startFramework();
		display = Display.getDefault();
		listener = TypeaheadHost.startPlugin(framework.getBundleContext(), posted::add);
	}

	/** Hands in one message and returns the elements the plug-in posted while handling it. */
	List<String> send(int type, String xml) {
		int before = posted.size();
		listener.handleEvent(new IpcEvent(type, xml.getBytes(StandardCharsets.UTF_8)));
		return settle(before);
	}

	/** Runs the SWT loop until the plug-in is idle; returns the elements posted since {@code before}. */
	List<String> settle(int before) {
		long end = System.currentTimeMillis() + 20000;
		do {
			while (display.readAndDispatch())
				;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		while (display.readAndDispatch())
			;
		List<String> elements = new ArrayList<>();
		for (String message : posted.subList(before, posted.size()))
			elements.add(message.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>", "").replace("</request>", ""));
		return elements;
	}

	/** The table of the popup (side == false) or of its side window, null when not shown. */
	Table table(boolean side) {
		for (Shell shell : display.getShells())
			if (shell.isVisible() && (shell.getParent() != null) == side)
				return (Table) shell.getChildren()[0];
		return null;
	}
}
