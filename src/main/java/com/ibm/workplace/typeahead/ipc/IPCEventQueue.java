package com.ibm.workplace.typeahead.ipc;

import com.ibm.workplace.typeahead.ipc.xml.TypeaheadMessageReader;

import java.util.LinkedList;
import java.util.logging.Level;

/**
 * IPCEventQueue stores the IBM Notes client events in the order they are
 * received. A new SEND or DISMISS event drops the queued events that follow
 * the last RETRIEVE or SELECTION event; a new RETRIEVE or SELECTION event
 * drops a directly preceding SEND or DISMISS event.
 * 
 */
public class IPCEventQueue {
	/**
	 * Type of send event
	 */
	static final String SEND_EVENT = "SEND";
	/**
	 * Type of retrieve event
	 */
	static final String RETRIEVE_EVENT = "RETRIEVE";
	/**
	 * Type of dismiss event
	 */
	static final String DISMISS_EVENT = "DISMISS";
	/**
	 * Type of down arrow event
	 */
	static final String DOWNARROW_EVENT = "DOWNARROW";
	/**
	 * Type of scroll down event
	 */
	static final String SCROLLDOWN_EVENT = "SCROLLDOWN";
	/**
	 * Type of up arrow event
	 */
	static final String UPARROW_EVENT = "UPARROW";
	/**
	 * Type of scroll up event
	 */
	static final String SCROLLUP_EVENT = "SCROLLUP";
	/**
	 * Type of left arrow event
	 */
	static final String LEFTARROW_EVENT = "LEFTARROW";
	/**
	 * Type of right arrow event
	 */
	static final String RIGHTARROW_EVENT = "RIGHTARROW";
	/**
	 * Type of position event
	 */
	static final String POSITION_EVENT = "POSITION";
	/**
	 * Type of remote search event
	 */
	static final String REMOTE_SEARCH_EVENT = "REMOTE_SEARCH";
	/**
	 * Type of selection
	 */
	static final String SELECTION_EVENT = "SELECTION";
	/**
	 * The queue pruning rules never drop or keep events for this type specially; it is queued like
	 * any other event.
	 */
	static final String NO_RESULTS_EVENT = "NORESULTS";

	// stores the incoming events
	private LinkedList _queue = null;

	/**
	 * Stores the pending event
	 */
	private Event _pending_event = null;
	
	/**
	 * Queue controller that processes events one at a time
	 */
	private TypeaheadQueueController _controller = null;

	/**
	 * Constructor
	 */
	public IPCEventQueue() {
		_queue = new LinkedList();
		_controller = new TypeaheadQueueController(this);
	}

	/**
	 * Method to add a new event.
	 * 
	 * @param type
	 *            type of this event
	 * @param data
	 *            data associated with this event
	 */
	void addEvent(String type, Object data) {
		// Records whether the controller must be started. start() is called after the lock is
		// released, so scheduling the job does not hold the queue monitor.
		boolean startController = false;

		Event event = new Event(type, data);

		synchronized (this) {
		if (!_queue.isEmpty()) {
			if (event.getType().equalsIgnoreCase(SEND_EVENT)
					|| event.getType().equalsIgnoreCase(DISMISS_EVENT)) {
				// remove last event
				Event lastEvent= (Event) _queue.getLast();
				
				// Drops events from the tail until a RETRIEVE or SELECTION is reached or the queue
				// is empty. Example: [RETRIEVE, DOWNARROW, POSITION] plus SEND becomes [RETRIEVE,
				// SEND].
				while (lastEvent != null 
						&& !lastEvent.getType().equalsIgnoreCase(RETRIEVE_EVENT)
						&& !lastEvent.getType().equalsIgnoreCase(SELECTION_EVENT)) {
					_queue.removeLast();
					
					// log event removed
					if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST )){
						 TypeaheadIpcLogger.get().finest("IPCEventQueue: removed " + lastEvent.getType() + " " + ((TypeaheadMessageReader) lastEvent.getData()).getFragment());
					}
					
					if(!_queue.isEmpty()){
						lastEvent = (Event) _queue.getLast();
					} else {
						lastEvent = null;
					}				
				}	
			} else if (event.getType().equalsIgnoreCase(RETRIEVE_EVENT)
					|| event.getType().equalsIgnoreCase(SELECTION_EVENT)) {
				// remove last event if it is send or dismiss
				Event lastEvent= (Event) _queue.getLast();
				// Only the single last event is checked. Example: [SEND, DISMISS] plus RETRIEVE
				// becomes [SEND, RETRIEVE].
				if (lastEvent.getType().equalsIgnoreCase(SEND_EVENT)
						|| lastEvent.getType().equalsIgnoreCase(DISMISS_EVENT)) {
					
					_queue.removeLast();
					
					// log event removed
					if ( TypeaheadIpcLogger.get().isLoggable( Level.FINEST )){
						 TypeaheadIpcLogger.get().finest("IPCEventQueue: removed " + lastEvent.getType() + " " + ((TypeaheadMessageReader) lastEvent.getData()).getFragment());
					}
				}
			}
		} else {
			// start the send thread if it is not already running
			if (_pending_event == null) {
				// A job is started only when the queue is empty and no event is pending. Otherwise
				// the running job picks up this event in its loop.
				startController = true;
			}
		}

		// add this event to the queue
		_queue.addLast(event);
		}

		if (startController) {
			_controller.start();
		}
	}
	
	/**
	 * Reads without the queue lock, so the result may already be out of date when the caller uses
	 * it.
	 */
	public boolean isEmpty(){
		return _queue.isEmpty();
	}

	/**
	 * Method to reset the pending event, calling thread should ensure this is
	 * synchronized;
	 */
	public synchronized void resetPendingEvent() {
		_pending_event = null;
	}

	
	/**
	 * Return the first event in the queue and save that pending event
	 * Calling thread should ensure this is synchronized.
	 * @return first event.
	 */
	public synchronized Event getFirstEventAndMark() {
		Event firstEvent = null;
		if( ! _queue.isEmpty() ){
			firstEvent = (Event) _queue.removeFirst();
			// While this event is marked pending, addEvent will not start a second job. The
			// controller clears the mark in its finally block.
			_pending_event = firstEvent;
		}
		return firstEvent;
	}
}
