/*
 * Checked exception that adds no members beyond those inherited from Exception.
 */
package org.evvotor.exception;

public final class InitializationException extends Exception {
	
}
