/*
 * Holds one pickable catalog entry: a device template plus the icon, title and description shown
 * for it. Its chainable setters return this, so the catalog builder can configure an entry in a
 * single expression.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.devices.Device;

import java.io.Serializable;

public class Item<T extends Device> extends SimpleObservable implements Serializable {
	int icon;
	String title;
	String description;
	T device;
	boolean disabled;

	protected Item() { }

	public Item(T device) {
		this.device = device;
	}

	/**
	 * Resource-based setters resolve the text at once through the application context and store
	 * the resulting string, not the resource id.
	 */
	public final void setTitle(int stringId) {
		title = ApplicationContext.getInstance().getString(stringId);
	}

	public Item<T> title(int stringId) {
		setTitle(stringId);
		return this;
	}

	public final void setDescription(int stringId) {
		description = ApplicationContext.getInstance().getString(stringId);
	}

	public Item<T> description(int stringId) {
		setDescription(stringId);
		return this;
	}

	public Item<T> icon(int iconId) {
		icon = iconId;
		return this;
	}

	public Item<T> title(String title) {
		this.title = title;
		return this;
	}

	public Item<T> description(String description) {
		this.description = description;
		return this;
	}
}
