package org.evvotor;

/**
 * Receives the events of a recognition session or of the grammar store.
 */
interface SessionListener {

	void onEvent(SessionEvent event, Object args);
}
