package org.evvotor;

/**
 * Hands the events of a session or of the grammar store on to the caller's RecognitionRequest.
 */
final class RequestListener implements SessionListener {

	private final RecognitionRequest request;

	RequestListener(RecognitionRequest request) {
		this.request = request;
	}

	@Override
	public void onEvent(SessionEvent event, Object args) {
		switch (event) {
		case RECOGNITION_COMPLETE:
			request.onResult((RecognitionResult) args);
			request.onFinish();
			break;
		case RECOGNITION_CANCELED:
			request.onFinish();
			break;
		case ERROR:
			request.onError((Exception) args);
			break;
		default:
			break;
		}
	}
}
