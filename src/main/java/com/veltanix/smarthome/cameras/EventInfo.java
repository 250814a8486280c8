/*
 * Holds one camera event, its type and status codes and time, plus an optional recording file
 * linked later through setFileInfo. getFileName returns an empty string until a file is linked,
 * and COMPARE_BY_DATE sorts events by the date of their time.
 */
package com.veltanix.smarthome.cameras;

import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.Comparator;
import java.util.UUID;

public final class EventInfo {
    public int EventType;
    public MessageTypes.STimeDay EventTime;
    public int EventStatus;

    public FileInfo fileInfo = null;
    /**
     * Every instance gets its own random UUID, so two events with equal fields still differ by it.
     */
    public UUID m_uuid = UUID.randomUUID();

    public EventInfo(int type, MessageTypes.STimeDay time, int status) {
        EventType = type;
        EventTime = time;
        EventStatus = status;
    }

    public static Comparator<EventInfo> COMPARE_BY_DATE =
            new Comparator<EventInfo>() {
                @Override
                public final int compare(EventInfo lhs, EventInfo rhs) {
                    return lhs.EventTime.getDate().compareTo(rhs.EventTime.getDate());
                }
            };

    public final String getFileName() {
        if (fileInfo == null) {
            return "";
        } else {
            return fileInfo.fileName;
        }
    }

    public final void setFileInfo(FileInfo fileInfo) {
        // The log line dereferences both fileInfo and EventTime, so neither may be null here.
        Log.d("Filename: " + fileInfo.fileName + " linked to " + EventTime.getLocalTime());
        this.fileInfo = fileInfo;
    }
}
