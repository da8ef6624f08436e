/*
 * Kinds of event that a recognition session reports.
 */
package org.evvotor;

/**
 * @hide
 */
public enum SessionEvent {
	RECORDING_COMPLETE, RECOGNITION_COMPLETE, RECORDING_CANCELED, RECOGNITION_CANCELED, ERROR;
}
