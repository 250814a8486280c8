/*
 * Carries a numeric error code with a description: the code alone, or an HTTP response's code and
 * body. getMessage returns the description, and toString returns only the code.
 */
package com.veltanix.smarthome.commons.exceptions;

import com.veltanix.smarthome.commons.net.HttpResponse;

public final class GeneralTaskException extends Exception {
	public final int errorCode;
	
	private final String description;

	public GeneralTaskException(int responseCode){
		// With no text, the description becomes the code itself, for example 404 gives "404".
		this(responseCode, String.valueOf(responseCode));
	}

	/**
	 * Creates a new {@link GeneralTaskException} based upon the properties of the
	 * given {@link HttpResponse} object.
	 */
	public GeneralTaskException(HttpResponse response){
		this(response.responseCode, response.body);
	}

	private GeneralTaskException(int responseCode, String errorDescription) {
		this.errorCode = responseCode;
		this.description = errorDescription;
	}

	@Override
	public final String getMessage() {
		return description;
	}

	@Override
	public final String toString() {
		// Prints only the code, leaving out the description.
		return String.valueOf(errorCode);
	}
}
