package org.evvotor;

/**
 * Hands the SpeechEngine's events to the SpeechListener of the text being spoken: 0 start, 1 completion,
 * 2 reset, 3 idle.
 */
final class EngineEvents {

	final SpeechEngine engine;

	EngineEvents(SpeechEngine engine) {
		this.engine = engine;
	}

	final void onEvent(int event) {
		switch (event) {
		case 0:
			engine.listener.onStarted();
			break;
		case 1:
			engine.completed();
			break;
		case 2:
			engine.listener.onCancelled();
			break;
		case 3:
			engine.listener.onIdle();
			break;
		}
	}
}
