/*
 * Runs the recognition session's listener for one event and its argument on a separate named
 * thread, so the caller does not wait for it.
 */
package org.evvotor;

final class NotifyThread extends Thread
{
	private final SessionEvent event;
    final RecognitionSession owner;
	private final Object eventArgs;

    NotifyThread(RecognitionSession session, String name,
			SessionEvent event, Object eventArgs) {
		super(name);
		this.owner = session;
		
		this.event = event;
		this.eventArgs = eventArgs;
	}

	public final void run()
    {
        // The listener is read at run time; with none set, the event is dropped.
        if (owner.listener != null)
        {
            owner.listener.onEvent(this.event, this.eventArgs);
        }
    }
}
