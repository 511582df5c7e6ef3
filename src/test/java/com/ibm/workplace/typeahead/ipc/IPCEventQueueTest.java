/*
 * Checks the event queue's pruning directly. With the job manager suspended, events are added by
 * type with no data and drained with getFirstEventAndMark, so only the queue's own dropping
 * decides what is left.
 */
package com.ibm.workplace.typeahead.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/**
 * The event queue's pruning, on the queue itself: the job that would drain it is held back.
 */
class IPCEventQueueTest {

	/**
	 * Returns the types left after pruning, in order, then resets the pending mark so the next
	 * call starts clean.
	 */
	static List<String> queued(String... types) {
		IPCEventQueue queue = new IPCEventQueue();
		for (String type : types)
			queue.addEvent(type, null);
		List<String> left = new ArrayList<>();
		for (Event event; (event = queue.getFirstEventAndMark()) != null;)
			left.add(event.getType());
		queue.resetPendingEvent();
		return left;
	}

	@Test
	void aSendOrDismissDropsWhatFollowsTheLastPickAndAPickDropsTheSendOrDismissJustBefore() {
		// Suspending keeps the draining job from taking events first; resuming in finally lets
		// later tests run jobs.
		Job.getJobManager().suspend();
		try {
			assertEquals(List.of("RETRIEVE", "SEND"), queued("RETRIEVE", "DOWNARROW", "POSITION", "SEND"));
			assertEquals(List.of("DISMISS"), queued("DOWNARROW", "UPARROW", "DISMISS"));
			// Here the SEND and DISMISS after SELECTION are both expected to go.
			assertEquals(List.of("SELECTION", "RETRIEVE"), queued("SELECTION", "SEND", "DISMISS", "RETRIEVE"));
			// only a directly preceding one
			assertEquals(List.of("SEND", "DOWNARROW", "SELECTION"), queued("SEND", "DOWNARROW", "SELECTION"));
		} finally {
			Job.getJobManager().resume();
		}
	}
}
