/*
 * Drains an IPCEventQueue on a background Eclipse job and routes each event to the
 * TypeaheadIpcListener singleton by its data class and type. IPCEventQueue.addEvent calls start()
 * when it finds the queue empty and no event pending. Each loop pass takes the head event, which
 * marks it pending, then dispatches it and clears the mark. A shared scheduling rule keeps these
 * jobs from running at the same time.
 */
package com.ibm.workplace.typeahead.ipc;

import com.ibm.workplace.typeahead.ipc.provider.RemoteSearchData;
import com.ibm.workplace.typeahead.ipc.xml.TypeaheadMessageReader;
import com.ibm.workplace.typeahead.people.IEmail;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;
import com.ibm.workplace.typeahead.ui.ServiceExpander;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * TypeaheadQueueController polls the IPCEventQueue for events and processes them
 * one at a time
 * 
 */
public class TypeaheadQueueController {

	/**
	 * Read again on every loop pass, so a later init() call changes which queue a running job
	 * drains.
	 */
	private IPCEventQueue _queue;
	
	/**
	 * Constructor
	 * 
	 * @param queue
	 *            controlling queue
	 */
	TypeaheadQueueController(IPCEventQueue queue) {
		init(queue);
	}

	public void init(IPCEventQueue queue) {
		_queue = queue;
	}

	/**
	 * start the controller, this polls the IPCEventQueue and processes events
	 */
	public void start() {

		// Each call schedules a new job, and all of them share RULE.
		Job job = new BackgroundJob("TypeaheadQueueController.start") {
			public IStatus run(IProgressMonitor monitor) {
				TypeaheadMessageReader reader = null;
				RemoteSearchData data = null;
				Event event = null;

				TypeaheadIpcListener listener = TypeaheadIpcListener.getInstance();
				
				// Removes the head and marks it pending, or returns null when empty, which ends
				// the job; for example, two queued events give two passes and then return
				// OK_STATUS.
				while ((event = _queue.getFirstEventAndMark()) != null) {
					try { 
					if (event.getData() instanceof TypeaheadMessageReader) {
						reader = (TypeaheadMessageReader) event.getData();
						// Types are compared ignoring case. A reader event whose type matches none
						// of these, such as NO_RESULTS, calls no handler but is still logged
						// below.
						if (event.getType().equalsIgnoreCase(
								IPCEventQueue.SEND_EVENT)) {
							listener.handleSendEvent(reader.getFragment(),
									true, reader.getPosition(), reader
											.getHeight(), reader
											.getFragmentType(), reader
											.getAltLang());
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.RETRIEVE_EVENT)) {
							listener.handleRetrieveEvent(reader.getFragment(),
									true, reader.isLocalOnly(), reader
											.getFragmentType(),
									reader.getPosition(), reader.getHeight(),
									reader.getAltLang());
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.DISMISS_EVENT)) {
							listener.handleDismissEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.DOWNARROW_EVENT)) {
							listener.handleDownArrowEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.SCROLLDOWN_EVENT)) {
							listener.handleScrollDownEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.UPARROW_EVENT)) {
							listener.handleUpArrowEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.SCROLLUP_EVENT)) {
							listener.handleScrollUpEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.RIGHTARROW_EVENT)) {
							listener.handleRightArrowEvent(reader
									.isResponseNeeded());
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.LEFTARROW_EVENT)) {
							listener.handleLeftArrowEvent();
						} else if (event.getType().equalsIgnoreCase(
								IPCEventQueue.POSITION_EVENT)) {
							listener.handlePositionEvent(reader.getPosition());
						}

						if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ))
							TypeaheadIpcLogger.get().finest("TypeaheadQueueController: processed " + event.getType() + " " + reader.getFragment());
						
					} else if (event.getData() instanceof RemoteSearchData) {
						data = (RemoteSearchData) event.getData();
						if (event.getType().equalsIgnoreCase(
								IPCEventQueue.REMOTE_SEARCH_EVENT)) {
							// Only REMOTE_SEARCH is dispatched for this data class; other types
							// are only logged.
							listener.handleDirectorySearchEvent(data, false, true);
						}
						if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST ))
							TypeaheadIpcLogger.get().finest("TypeaheadQueueController: processed " + event.getType() + " " + data.getQuery());

					} else if ( !event.getType().equalsIgnoreCase(IPCEventQueue.NO_RESULTS_EVENT) && ((event.getData() instanceof IPerson) ||
							    (event.getData() instanceof ServiceExpander) ||
							    (event.getData() instanceof IEmail) ||
							    (event.getData() instanceof ServiceQueryResult)) ) {
						
						// Selection data is passed on for any type except NO_RESULTS.
						listener.processSelection(event.getData(), false, true);

					} else if (event.getType().equalsIgnoreCase(IPCEventQueue.NO_RESULTS_EVENT)) {
						listener.handleNoResultsEvent();
					}			
					} finally {
						// In finally so the pending mark is cleared even when a handler throws.
						_queue.resetPendingEvent();
					}
				}
				return Status.OK_STATUS;
			}

		};

		job.schedule();

	}

	/**
	 * Conflicts only with itself. If addEvent starts a second job while the mark is briefly clear
	 * between passes, that job must wait for the first to finish.
	 */
	private static final ISchedulingRule RULE = new ISchedulingRule() {

		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

	};

	private static abstract class BackgroundJob extends Job {
		public BackgroundJob(String name) {
			super(name);
			setRule(RULE);
			// SHORT priority asks the job manager to run these jobs ahead of longer background
			// work.
			setPriority(Job.SHORT);
		}
	}

}
