/*
 * The host example: does the mail client's part and no more. It starts OSGi and the plug-in,
 * registers a dispatcher that prints each request on its own line, and hands each line of standard
 * input, "TYPE XML", to the plug-in's IPC listener as the client's IPC would.
 */
package example;

import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.typeahead.ipc.Activator;
import com.ibm.workplace.typeahead.ipc.TypeaheadIpcListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class TypeaheadHost {

	/** Starts an OSGi framework on a fresh storage area. */
	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("typeahead-osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		return framework;
	}

	/** Starts the plug-in as the client does; call on the SWT display thread. */
	public static TypeaheadIpcListener startPlugin(BundleContext context, IDispatcherService dispatcher) throws Exception {
		new Activator().start(context);
		context.registerService(IDispatcherService.class, dispatcher, null);
		return new TypeaheadIpcListener();
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		Display display = Display.getDefault();
		TypeaheadIpcListener listener = startPlugin(framework.getBundleContext(), System.out::println);
		boolean[] done = { false };
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					// a person types at their own pace: the plug-in has handled the last line
					while (!Job.getJobManager().isIdle())
						Thread.sleep(10);
					String[] typeAndXml = line.trim().split("\\s+", 2);
					if (typeAndXml.length == 2)
						listener.handleEvent(new IpcEvent(Integer.parseInt(typeAndXml[0]), typeAndXml[1].getBytes(StandardCharsets.UTF_8)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			done[0] = true;
			display.wake();
		});
		reader.start();
		// run until standard input ends and the plug-in has handled what it was given
		while (!done[0] || !Job.getJobManager().isIdle()) {
			try {
				if (!display.readAndDispatch() && !done[0])
					display.sleep();
				else if (done[0])
					Thread.sleep(10);
			} catch (RuntimeException e) {
				// as the client's workbench loop does: report it and go on
				e.printStackTrace();
			}
		}
		framework.stop();
		display.dispose();
		System.exit(0);
	}
}
