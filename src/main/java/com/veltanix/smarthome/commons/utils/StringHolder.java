package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;

/**
 * Holds a String and allows its value to be updated while the StringHolder holds it's own identity.
 * 
 */
public class StringHolder extends SimpleObservable implements Serializable {
	/**
	 * Instantiates a new string holder.
	 */
	public StringHolder() {}

	/**
	 * Instantiates a new string holder.
	 * 
	 * @param string The string to hold.
	 */
	public StringHolder(String string) {
		this.string = string;
		// Posts this holder once, on construction; later assignments to the public field post
		// nothing.
		post(this);
	}

	/** The string. */
	public String string;

}
