package org.evvotor;

/**
 * Data structure for representing a recognition result.
 * 
 * @category Data
 */
public final class RecognitionResult {

    /**
     * The recognized text.
     */
    public String text = null;

    /**
     * The confidence level of the result.
     */
    public float confidence;

    /**
     * A constructor which takes the text of the result and its associated
     * confidence value.
     * 
     * @param text
     *            the recognized text.
     * @param confidence
     *            the confidence level of the result.
     */
    public RecognitionResult(String text, float confidence) {
        // Both values are kept as given: text may be null, and confidence has no range check here.
        this.text = text;
        this.confidence = confidence;
    }
}
