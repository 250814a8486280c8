/*
 * Describes one recording stored on the camera: its number, name, size, a start time decoded into
 * STimeDay and an end time kept as text. The two getters parse that end text with the pattern
 * yyyyMMdd-HHmmss, one into a medium date-time string for display and one into epoch milliseconds.
 * A text that does not parse prints its stack trace and yields an empty string or 0.
 */
package com.veltanix.smarthome.cameras;

import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.tutk.IOTC.Packet;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileInfo {

    public int number = 0;
    public String fileName = "";
    public FileInfo() {
    }
    public FileInfo(int number, String fileName, byte[] sStartTime, byte[] sEndTime, int fileSize) {
        this.number = number;
        this.fileName = fileName;
        this.startTime = new MessageTypes.STimeDay(sStartTime);
        this.endTime = Packet.getString(sEndTime);
        this.fileSize = fileSize;
    }

    public MessageTypes.STimeDay startTime;

    public String endTime = "";
    public int fileSize = 0;

    public final String getLongDateTime() {
        DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        try {
            // Parsing uses the default time zone and stops at the end of the pattern, so any text
            // after the seconds is ignored.
            Date date = format.parse(endTime);
            return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final long getLongTime() {
        DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        try {
            return format.parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
