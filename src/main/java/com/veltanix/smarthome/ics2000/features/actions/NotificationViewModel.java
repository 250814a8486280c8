/*
 * Adapts a Notification action into the display fields of ActionViewModel, keeping it both as the
 * typed notification and as the generic action.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import android.text.TextUtils;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Notification;

import java.io.Serializable;

public class NotificationViewModel extends ActionViewModel implements Serializable {

	public Notification notification;

	public NotificationViewModel(Notification notification) {
		this.notification = notification;
		this.action = notification;
		icon = R.drawable.icon_notification;
		// An empty or null notification title falls back to the localized push-notification
		// string, so the row always has a title.
		title = TextUtils.isEmpty(notification.title) ? ApplicationContext.getInstance().getString(R.string.push_notification) : notification.title;
		subtitle = notification.message;
	}
}
