/*
 * Runs the grammar store's listener for one event and its argument on a separate named thread.
 */
package org.evvotor;

final class CallbackThread extends Thread
{
    private final SessionEvent event;
	final GrammarStore owner;
	
	private final Object eventArgs;

    CallbackThread(GrammarStore store, String name, SessionEvent event, Object eventArgs) {
		super(name);
		this.owner = store;
		
		this.event = event;
		this.eventArgs = eventArgs;
	}

	public final void run()
    {
        // The listener is read when the thread runs; if none is set at that moment, the event is
        // dropped.
        if (owner.listener != null)
        {
            owner.listener.onEvent(this.event, this.eventArgs);
        }
    }
}
