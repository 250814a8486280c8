/*
 * Rejects an oversized message data size, naming that size in the message.
 */
package com.veltanix.smarthome.commons.exceptions;

public final class MessageDataTooBigException extends IllegalArgumentException {
	public MessageDataTooBigException(int size) {
		super("Invalid data size " + size);
	}
}
