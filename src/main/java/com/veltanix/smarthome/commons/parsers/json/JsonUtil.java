/*
 * Lazily builds one shared Gson with HTML escaping turned off, so characters such as < and = are
 * written literally.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

	private static Gson gson;
	
	public static Gson getGsonInstance() {
		if(gson==null) {
			synchronized (JsonUtil.class) {
				if(gson==null) {
					GsonBuilder builder = new GsonBuilder();
					builder.disableHtmlEscaping();
					
					gson = builder.create();
				}
			}
		}
		return gson;
	}
}
