/*
 * A JSON parse failure with a null message; its protected constructor limits creation to this
 * package.
 */
package com.veltanix.smarthome.commons.exceptions;

import com.google.gson.JsonParseException;

public final class MissingEntityException extends JsonParseException {
	
	protected MissingEntityException(){
		super((String)null);
	}
}
