package org.evvotor.util;

/**
 * What a command message asks for.
 */
public enum CommandType {
	UNKNOWN, COMMAND_SEND_SMS, COMMAND_PHONE_CALL, COMMAND_LAUNCH_URL;
}
