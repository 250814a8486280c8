/*
 * Creates a Notification whose title and message are the fixed strings below.
 */
package com.veltanix.smarthome.commons.models.actions;

public final class NotificationFactory {
    public static Notification createContactOpened() {
        return new Notification("security_alert", "notification_contact_open");
    }
}
