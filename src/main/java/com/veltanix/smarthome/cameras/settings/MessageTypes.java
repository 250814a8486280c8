/*
 * Encodes camera control request payloads as fixed-size little-endian byte arrays and decodes
 * fixed-layout response buffers into public fields, with Packet's little-endian helpers doing
 * every int and short conversion. Request builders are static methods that allocate a zeroed array
 * and copy values to fixed offsets, so any slot not written is sent as zero. Response types read
 * the same kind of layout in their constructors and need a buffer long enough for the last offset
 * they read. STimeDay is shared: SMsgAVIoctrlListEventReq uses its encoder for 8-byte time blocks,
 * and its instances turn received time blocks back into instants. The two reserved-payload
 * requests each hand out one shared static array.
 */
package com.veltanix.smarthome.cameras.settings;

import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.Packet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class MessageTypes {
    public static final class SMsgAVIoctrlSetEnvironmentReq {
        /**
         * Builds 8 bytes: channel little-endian in 0-3, mode at 4, and 5-7 left zero.
         */
        public static byte[] parseContent(int channel, byte mode) {
            byte[] result = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
            result[4] = mode;

            return result;
        }
    }

    public static final class SMsgAVIoctrlGetStreamCtrlReq {
        /**
         * Builds 8 bytes with the channel in 0-3; bytes 4-7 stay zero.
         */
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);

            return result;
        }
    }

    public static final class SMsgAVIoctrlSetStreamCtrlReq {
        /**
         * Same 8-byte layout as the environment request: channel in 0-3, the values byte at 4,
         * zeros in 5-7.
         */
        public static byte[] parseContent(int channel, byte values) {
            byte[] result = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
            result[4] = values;
            return result;
        }
    }

    public static final class SMsgInterva {
        public static byte[] parseContent(int interval) {
            // The buffer is 12 bytes, but only the interval in bytes 0-3 is written; bytes 4-11
            // stay zero.
            byte[] result = new byte[4+8];
            System.arraycopy(Packet.intToByteArray_Little(interval), 0, result, 0, 4);

            return result;
        }
    }

    public static final class SMsgAVIoctrlPlayRecord {
        /**
         * Builds 24 bytes: channel at 0, command at 4, a zero int at 8, the first 8 bytes of
         * starttime at 12-19, and zeros at 20-23. A starttime shorter than 8 bytes makes
         * System.arraycopy throw IndexOutOfBoundsException.
         */
        public static byte[] parseContent(int channel, int command, byte[] starttime) {
            byte[] result = new byte[4 + 4 + 4 + 8 + 4];
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(command), 0, result, 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(0), 0, result, 8, 4);
            System.arraycopy(starttime, 0, result, 12, 8);
            return result;
        }
    }

    public static final class SMsgAVIoctrlSetRecordReq {
        /**
         * Builds 12 bytes: channel in 0-3, recordType in 4-7, and 8-11 left zero.
         */
        public static byte[] parseContent(int channel, int recordType) {
            byte[] result = new byte[4 + 4 + 4];
            byte[] channelBytes = Packet.intToByteArray_Little(channel);
            byte[] recordTypeBytes = Packet.intToByteArray_Little(recordType);
            System.arraycopy(channelBytes, 0, result, 0, 4);
            System.arraycopy(recordTypeBytes, 0, result, 4, 4);
            return result;
        }
    }

    public static final class SMsgNightVisionInfo {
        public static byte[] parseContent(int nightVisionMode, int environmentMode, int start_time, int end_time) {
            // The buffer is 58 bytes but only 0-15 are written, as four little-endian ints (night
            // vision mode, mapped environment mode, start_time, end_time); 16-57 are sent as zero.
            byte[] result = new byte[4 + 4 + 4 + 4 + 34 + 8];
            byte[] nightVisionModeBytes = Packet.intToByteArray_Little(nightVisionMode);
            // Only environment mode 3 is sent as 1; every other mode is sent as 0.
            byte[] environmentModeBytes = Packet.intToByteArray_Little(environmentMode == 3 ? 1 : 0);
            byte[] startTimeBytes = Packet.intToByteArray_Little(start_time);
            byte[] endTimeBytes = Packet.intToByteArray_Little(end_time);
            System.arraycopy(nightVisionModeBytes, 0, result, 0, 4);
            System.arraycopy(environmentModeBytes, 0, result, 4, 4);
            System.arraycopy(startTimeBytes, 0, result, 8, 4);
            System.arraycopy(endTimeBytes, 0, result, 12, 4);
            return result;
        }
    }

    public static final class SMsgAVIoctrlSetSDCFG {
        /**
         * These initializers are the values a no-arg instance sends; the other two constructors
         * overwrite every field.
         */
        public int overwrite_enable = 1;
        int prerec_enable = 1;
        public int prerec_time = 6;//6 sec
        public int rec_bs = 0;
        byte sdnrec_enable = 1;
        public byte sdnrec_time = 10;
        public byte sdsnap_enable = 0;
        public byte sdrec_bAudio = 0;
        public int sdalarm_record_length = 25;
        public int sdnrec_ftp_enable = 0;

        /**
         * Booleans become 1 or 0 and pre_record_seconds goes to prerec_time. sdnrec_time is
         * narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56.
         */
        public SMsgAVIoctrlSetSDCFG(boolean overwrite_enable, int pre_record_seconds, int rec_bs, boolean sdnrec_enable, int sdnrec_time, boolean sdsnap_enable, byte sdrec_bAudio, int sdalarm_record_length, boolean sdnrec_ftp_enable) {
            this.overwrite_enable = overwrite_enable ? 1 : 0;
            // prerec_enable is set to 1 whatever the arguments are.
            this.prerec_enable = 1;
            this.prerec_time = pre_record_seconds;
            this.rec_bs = rec_bs;
            this.sdnrec_enable = (byte) (sdnrec_enable ? 1 : 0);
            this.sdnrec_time = (byte) sdnrec_time;
            this.sdsnap_enable = (byte) (sdsnap_enable ? 1 : 0);
            this.sdrec_bAudio = sdrec_bAudio;
            this.sdalarm_record_length = sdalarm_record_length;
            this.sdnrec_ftp_enable = sdnrec_ftp_enable ? 1 : 0;
        }

        public SMsgAVIoctrlSetSDCFG() {
        }

        /**
         * Reads the layout getSetSDCFGReq writes: four ints at 0, 4, 8 and 12, four single bytes
         * at 16-19, then ints at 20 and 24, so data must hold at least 28 bytes.
         */
        public SMsgAVIoctrlSetSDCFG(byte[] data) {
            overwrite_enable = Packet.byteArrayToInt_Little(data, 0);
            prerec_enable = Packet.byteArrayToInt_Little(data, 4);
            prerec_time = Packet.byteArrayToInt_Little(data, 8);
            rec_bs = Packet.byteArrayToInt_Little(data, 12);
            sdnrec_enable = data[16];
            sdnrec_time = data[17];
            sdsnap_enable = data[18];
            sdrec_bAudio = data[19];
            sdalarm_record_length = Packet.byteArrayToInt_Little(data, 4 * 5);
            sdnrec_ftp_enable = Packet.byteArrayToInt_Little(data, 4 * 6);
        }

        public final byte[] getSetSDCFGReq() {
            // 60 bytes are allocated but only 0-27 are filled, so 28-59 go out as zero. Encoding
            // an instance built from a received buffer reproduces those first 28 bytes.
            byte[] result = new byte[4 * 15];
            byte[] overwriteBytes = Packet.intToByteArray_Little(overwrite_enable);
            byte[] prerecEnableBytes = Packet.intToByteArray_Little(prerec_enable);
            byte[] prerecTimeBytes = Packet.intToByteArray_Little(prerec_time);
            byte[] recBsBytes = Packet.intToByteArray_Little(rec_bs);
            byte[] sdalarm_record_length_bytes = Packet.intToByteArray_Little(sdalarm_record_length);
            byte[] sdnrec_ftp_enable_bytes = Packet.intToByteArray_Little(sdnrec_ftp_enable);

            System.arraycopy(overwriteBytes, 0, result, 0, overwriteBytes.length);
            System.arraycopy(prerecEnableBytes, 0, result, 4, prerecEnableBytes.length);
            System.arraycopy(prerecTimeBytes, 0, result, 8, prerecTimeBytes.length);
            System.arraycopy(recBsBytes, 0, result, 12, recBsBytes.length);
            result[4 * 4] = sdnrec_enable;
            result[4 * 4 + 1] = sdnrec_time;
            result[4 * 4 + 2] = sdsnap_enable;
            result[4 * 4 + 3] = sdrec_bAudio;
            System.arraycopy(sdalarm_record_length_bytes, 0, result, 4 * 5, sdalarm_record_length_bytes.length);
            System.arraycopy(sdnrec_ftp_enable_bytes, 0, result, 4 * 6, sdnrec_ftp_enable_bytes.length);

            return result;
        }

        /**
         * Static and independent of the instance fields: it builds a channel-only request.
         */
        public static byte[] getSMsgAVIoctrlSetSDCFGReq(int channel) {
            // The buffer is 8 bytes: channel in bytes 0-3 and zeros in 4-7.
            byte[] result = new byte[2 * 4];
            byte[] channelBytes = Packet.intToByteArray_Little(channel);
            System.arraycopy(channelBytes, 0, result, 0, 4);
            return result;
        }
    }

    public static final class SMsgAVIoctrlGetMotionDetectResp {
        public int channel;
        public int sensitivity;
        public int email_enable;
        public int serverpush_enable;
        public int alarmout_enable;
        public int ftp_enable;
        public int sdrc_enable;
        public int alarm_interval;
        public int dropbox_upload_enable;
        /**
         * The 21 ints are laid out group by group (three startX, then three startY, three endX,
         * three endY), so index i of each array comes from offsets 36+4i, 48+4i, 60+4i and 72+4i.
         */
        public int startX[] = new int[3];
        public int startY[] = new int[3];
        public int endX[] = new int[3];
        public int endY[] = new int[3];

        /**
         * Reads 21 ints at offsets 0 to 80. offset is advanced before each read, so data must hold
         * at least 84 bytes.
         */
        public SMsgAVIoctrlGetMotionDetectResp(byte[] data) {
            int offset = 0;
            channel = Packet.byteArrayToInt_Little(data, offset);
            sensitivity = Packet.byteArrayToInt_Little(data, offset+=4);
            email_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            serverpush_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            alarmout_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            ftp_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            sdrc_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            alarm_interval = Packet.byteArrayToInt_Little(data, offset+=4);
            dropbox_upload_enable = Packet.byteArrayToInt_Little(data, offset+=4);
            startX[0] = Packet.byteArrayToInt_Little(data, offset+=4);
            startX[1] = Packet.byteArrayToInt_Little(data, offset+=4);
            startX[2] = Packet.byteArrayToInt_Little(data, offset+=4);
            startY[0] = Packet.byteArrayToInt_Little(data, offset+=4);
            startY[1] = Packet.byteArrayToInt_Little(data, offset+=4);
            startY[2] = Packet.byteArrayToInt_Little(data, offset+=4);
            endX[0] = Packet.byteArrayToInt_Little(data, offset+=4);
            endX[1] = Packet.byteArrayToInt_Little(data, offset+=4);
            endX[2] = Packet.byteArrayToInt_Little(data, offset+=4);
            endY[0] = Packet.byteArrayToInt_Little(data, offset+=4);
            endY[1] = Packet.byteArrayToInt_Little(data, offset+=4);
            endY[2] = Packet.byteArrayToInt_Little(data, offset+=4);
        }
    }

    public static final class SMsgAVIoctrlSetMotionDetectReq {
        /**
         * Short form: 8 bytes with channel in 0-3 and sensitivity in 4-7.
         */
        public static byte[] parseContent(int channel, int sensitivity) {
            byte[] result = new byte[4 + 4];

            byte[] channelBytes = Packet.intToByteArray_Little(channel);
            byte[] sensitivityBytes = Packet.intToByteArray_Little(sensitivity);

            System.arraycopy(channelBytes, 0, result, 0, 4);
            System.arraycopy(sensitivityBytes, 0, result, 4, 4);

            return result;
        }

        /**
         * Long form: 84 bytes in the same order the motion response reads them, from channel at 0
         * to endY[2] at 80. Each coordinate array needs at least three entries, or indexing throws
         * ArrayIndexOutOfBoundsException.
         */
        public static byte[] parseContent(int channel, int sensitivity, boolean email_enable, boolean ftp_enable, int [] startX, int [] startY, int [] endX, int [] endY) {
            byte[] result = new byte[4 * 21];
            int offset = 0;
            System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, offset, 4);

            System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, result, offset+=4, 4);

            byte[] email = Packet.intToByteArray_Little(email_enable ? 1 : 0);
            System.arraycopy(email, 0, result, offset+=4, email.length);

            // The flag at offset 12 is always 1, whatever the arguments.
            byte[] serverpush_enable = Packet.intToByteArray_Little(1);
            System.arraycopy(serverpush_enable, 0, result, offset+=4, serverpush_enable.length);

            // alarmout_enable slot is left at zero
            byte[] ftp_enable_bytes = Packet.intToByteArray_Little(ftp_enable ? 1 : 0);
            System.arraycopy(ftp_enable_bytes, 0, result, offset+=8, ftp_enable_bytes.length);

            // The flag at offset 24 is always 1 and the interval at 28 is always 30, whatever the
            // arguments.
            byte[] sdrc_enable = Packet.intToByteArray_Little(1);
            System.arraycopy(sdrc_enable, 0, result, offset+=4, sdrc_enable.length);

            byte[] alarm_interval = Packet.intToByteArray_Little(30);//30 seconds
            System.arraycopy(alarm_interval, 0, result, offset+=4, alarm_interval.length);

            // dropbox_upload_enable slot is left at zero
            byte[] startX1_bytes = Packet.intToByteArray_Little(startX[0]);
            System.arraycopy(startX1_bytes, 0, result, offset+=8, startX1_bytes.length);

            byte[] startX2_bytes = Packet.intToByteArray_Little(startX[1]);
            System.arraycopy(startX2_bytes, 0, result, offset+=4, startX2_bytes.length);

            byte[] startX3_bytes = Packet.intToByteArray_Little(startX[2]);
            System.arraycopy(startX3_bytes, 0, result, offset+=4, startX3_bytes.length);


            byte[] startY1_bytes = Packet.intToByteArray_Little(startY[0]);
            System.arraycopy(startY1_bytes, 0, result, offset+=4, startY1_bytes.length);

            byte[] startY2_bytes = Packet.intToByteArray_Little(startY[1]);
            System.arraycopy(startY2_bytes, 0, result, offset+=4, startY2_bytes.length);

            byte[] startY3_bytes = Packet.intToByteArray_Little(startY[2]);
            System.arraycopy(startY3_bytes, 0, result, offset+=4, startY3_bytes.length);



            byte[] endX1_bytes = Packet.intToByteArray_Little(endX[0]);
            System.arraycopy(endX1_bytes, 0, result, offset+=4, endX1_bytes.length);

            byte[] endX2_bytes = Packet.intToByteArray_Little(endX[1]);
            System.arraycopy(endX2_bytes, 0, result, offset+=4, endX2_bytes.length);

            byte[] endX3_bytes = Packet.intToByteArray_Little(endX[2]);
            System.arraycopy(endX3_bytes, 0, result, offset+=4, endX3_bytes.length);


            byte[] endY1_bytes = Packet.intToByteArray_Little(endY[0]);
            System.arraycopy(endY1_bytes, 0, result, offset+=4, endY1_bytes.length);

            byte[] endY2_bytes = Packet.intToByteArray_Little(endY[1]);
            System.arraycopy(endY2_bytes, 0, result, offset+=4, endY2_bytes.length);

            byte[] endY3_bytes = Packet.intToByteArray_Little(endY[2]);
            System.arraycopy(endY3_bytes, 0, result, offset+=4, endY3_bytes.length);


            return result;
        }
    }

    public static final class SMsgAVIoctrlListEventReq {

        /**
         * Builds 24 bytes: channel in 0-3, start time block in 4-11, end time block in 12-19,
         * zeros in 20-23. The millisecond bounds are split into GMT calendar fields and passed
         * through STimeDay.parseContent, which drops seconds; for example startTime 0 gives year
         * 1970, month 1, day 1, wday 5 (Calendar.THURSDAY), 00:00.
         */
        public static byte[] parseContent(int channel, long startTime, long endTime) {
            byte[] result = new byte[24];
            // Both calendars work in GMT (TimeZone.getTimeZone also falls back to GMT for an ID it
            // does not recognise), so the encoded fields do not depend on the device's zone.
            Calendar lowerBoundDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            Calendar upperBoundDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

            lowerBoundDate.setTimeInMillis(startTime);
            upperBoundDate.setTimeInMillis(endTime);

            // Logs both bounds as GMT year/month/day hour:minute:second, with months shown
            // 1-based.
            Log.d("search from "
                    + lowerBoundDate.get(Calendar.YEAR) + "/" + (lowerBoundDate.get(Calendar.MONTH) + 1) + "/" + lowerBoundDate.get(Calendar.DAY_OF_MONTH) + " " + lowerBoundDate.get(Calendar.HOUR_OF_DAY) + ":" + lowerBoundDate.get(Calendar.MINUTE) + ":" + lowerBoundDate.get(Calendar.SECOND)
                    + "\n" + "       to   "
                    + upperBoundDate.get(Calendar.YEAR) + "/" + (upperBoundDate.get(Calendar.MONTH) + 1) + "/" + upperBoundDate.get(Calendar.DAY_OF_MONTH) + " " + upperBoundDate.get(Calendar.HOUR_OF_DAY) + ":" + upperBoundDate.get(Calendar.MINUTE) + ":" + upperBoundDate.get(Calendar.SECOND));



            byte[] channelBytes = Packet.intToByteArray_Little(channel);
            System.arraycopy(channelBytes, 0, result, 0, channelBytes.length);

            // Calendar months are 0-based, so +1 gives the 1-12 month the block stores;
            // DAY_OF_WEEK is passed as Calendar numbers it, 1 for Sunday to 7 for Saturday.
            byte[] startTimeBytes = STimeDay.parseContent(lowerBoundDate.get(Calendar.YEAR), lowerBoundDate.get(Calendar.MONTH) + 1, lowerBoundDate.get(Calendar.DAY_OF_MONTH), lowerBoundDate.get(Calendar.DAY_OF_WEEK), lowerBoundDate.get(Calendar.HOUR_OF_DAY), lowerBoundDate.get(Calendar.MINUTE));
            System.arraycopy(startTimeBytes, 0, result, 4, startTimeBytes.length);

            byte[] endTimeBytes = STimeDay.parseContent(upperBoundDate.get(Calendar.YEAR), upperBoundDate.get(Calendar.MONTH) + 1, upperBoundDate.get(Calendar.DAY_OF_MONTH), upperBoundDate.get(Calendar.DAY_OF_WEEK), upperBoundDate.get(Calendar.HOUR_OF_DAY), upperBoundDate.get(Calendar.MINUTE));
            System.arraycopy(endTimeBytes, 0, result, 12, endTimeBytes.length);


            result[20] = 0;
            result[21] = 0;
            return result;
        }
    }

    public static final class SMsgAVIoctrlDeviceInfoReq {
        /**
         * One static array serves every call, so each caller gets the same 4-byte instance and any
         * write to it is seen by later callers.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SMsgAVIoctrlListWifiApReq {
        /**
         * As with the device info request, every call returns this same shared 4-byte array.
         */
        static byte[] reserved = new byte[4];

        public static byte[] parseContent() {
            return reserved;
        }
    }

    public static final class SWifiAp {
        public byte mode, enctype, signal, status;
        public byte[] ssid = new byte[32];

        /**
         * Copies the first 32 bytes of data into ssid, so data must hold at least 32; the other
         * four values come straight from the arguments.
         */
        public SWifiAp(byte[] data, byte mode, byte enctype, byte signal, byte status) {
            System.arraycopy(data, 0, ssid, 0, ssid.length);
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }
    }

    /**
     * An 8-byte time block: little-endian short year at 0-1, then month (1-12), day, weekday,
     * hour, minute and second at 2-7. mBuf keeps a copy of the raw bytes.
     */
    public static final class STimeDay {
        public byte[] mBuf = new byte[8];

        public short year;
        public byte month, day, wday, hour, minute, second;

        public STimeDay(byte[] item) {
            // item needs at least 8 bytes; each single-byte field is read as a signed byte.
            System.arraycopy(item, 0, mBuf, 0, mBuf.length);
            year = Packet.byteArrayToShort_Little(item, 0);
            month = item[2];
            day = item[3];
            wday = item[4];
            hour = item[5];
            minute = item[6];
            second = item[7];
        }

        /**
         * Treats the stored fields as a GMT wall-clock time and shifts it one hour when the
         * default zone's daylight saving state differs between now and the stored moment. Example:
         * stored 14:00 is in daylight time but now is not, so 13:00 GMT is used; in the reverse
         * case 15:00. Calendar is lenient by default, so hour - 1 at 00:00 rolls to 23:00 of the
         * previous day.
         */
        public long getTimeInMillisWithOffset() {
            Calendar calendarGmt = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            TimeZone defaultZone = TimeZone.getDefault();

            // shift by an hour when the stored time and now differ in daylight saving
            boolean nowInDaylightTime = defaultZone.inDaylightTime(new Date());
            // The deprecated Date constructor counts years from 1900 and reads the fields in the
            // default zone; years up to 1900 are passed unchanged.
            boolean storedInDaylightTime = defaultZone.inDaylightTime(new Date(year > 1900 ? year - 1900 : year, month - 1, day, hour, minute, second));
            if(nowInDaylightTime != storedInDaylightTime) {
                if(storedInDaylightTime) {
                    calendarGmt.set(year, month - 1, day, hour - 1, minute, second);
                } else {
                    calendarGmt.set(year, month - 1, day, hour + 1, minute, second);
                }
            } else {
                calendarGmt.set(year, month - 1, day, hour, minute, second);
            }

            return calendarGmt.getTimeInMillis();
        }

        public String getLocalTime() {
            // Renders the hour-adjusted instant in the default zone and locale, with a medium date
            // and a short time.
            long millis = getTimeInMillisWithOffset();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);

            return dateFormat.format(cal.getTime());
        }

        /**
         * Same GMT reading as getTimeInMillisWithOffset but without the daylight saving shift; the
         * local Calendar only turns the millis back into a Date and leaves the instant unchanged.
         */
        public Date getDate() {
            Calendar calendarGmt = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calendarGmt.set(year, month - 1, day, hour, minute, second);
            long time = calendarGmt.getTimeInMillis();

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            return cal.getTime();
        }

        /**
         * Inverse of the byte constructor, except that the second byte is always 0; year is
         * narrowed to a short and the other fields to bytes.
         */
        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute) {
            byte[] result = new byte[8];
            System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
            result[2] = (byte) month;
            result[3] = (byte) day;
            result[4] = (byte) wday;
            result[5] = (byte) hour;
            result[6] = (byte) minute;
            result[7] = 0;
            return result;
        }
    }

    public static final class SMsgAVIoctrlFtpSettings {
        public int enable;
        public byte[] ftpserver = new byte[64];
        public int ftpport;
        public byte[] ftpusername = new byte[64];
        public byte[] ftppossword = new byte[64];
        public byte[] ftpUploadDir = new byte[64];
        public int ftpmode;

        /**
         * Layout: enable at 0, ftpserver 4-67, ftpport at 68, ftpusername 72-135, ftppossword
         * 136-199, ftpUploadDir 200-263, ftpmode at 264, so item needs at least 268 bytes. The
         * text fields are copied as raw fixed-width bytes with no decoding.
         */
        public SMsgAVIoctrlFtpSettings(byte[] item) {
            int offset = 0;

            enable = Packet.byteArrayToInt_Little(item, offset+=0);

            System.arraycopy(item, offset += 4, ftpserver, 0, ftpserver.length);

            ftpport = Packet.byteArrayToInt_Little(item, offset+=64);

            System.arraycopy(item, offset += 4, ftpusername, 0, ftpusername.length);
            System.arraycopy(item, offset += 64, ftppossword, 0, ftppossword.length);
            System.arraycopy(item, offset += 64, ftpUploadDir, 0, ftpUploadDir.length);

            ftpmode = Packet.byteArrayToInt_Little(item, offset+=64);
        }
    }

    public static final class SMsgAVIoctrlSmtpCfg {

        int channel;
        public int smtp_enable;
        public byte[] from_name = new byte[32];
        public byte[] from_addr = new byte[64];
        public byte[] to_addr1 = new byte[64];
        public byte[] to_addr2 = new byte[64];
        public byte[] to_addr3 = new byte[64];
        public byte[] smtp_serv = new byte[32];
        public int smtp_port;
        public int enable_auth;
        public byte[] user = new byte[32];
        public byte[] pwd = new byte[32];
        public int ssl_enable;

        /**
         * Layout: channel 0, smtp_enable 4, from_name 8-39, from_addr 40-103, to_addr1 to to_addr3
         * at 104, 168 and 232 (64 bytes each), smtp_serv 296-327, smtp_port 328, enable_auth 332,
         * user 336-367, pwd 368-399, ssl_enable 400; item needs at least 404 bytes. Each offset
         * advances by the previous array's length, so resizing an array moves every later field.
         */
        public SMsgAVIoctrlSmtpCfg(byte[] item) {
            int offset = 0;
            channel = Packet.byteArrayToInt_Little(item, offset+=0);
            smtp_enable = Packet.byteArrayToInt_Little(item, offset+=4);

            System.arraycopy(item, offset += 4, from_name, 0, from_name.length);
            System.arraycopy(item, offset += from_name.length, from_addr, 0, from_addr.length);
            System.arraycopy(item, offset += from_addr.length, to_addr1, 0, to_addr1.length);
            System.arraycopy(item, offset += to_addr1.length, to_addr2, 0, to_addr2.length);
            System.arraycopy(item, offset += to_addr2.length, to_addr3, 0, to_addr3.length);
            System.arraycopy(item, offset += to_addr3.length, smtp_serv, 0, smtp_serv.length);

            smtp_port = Packet.byteArrayToInt_Little(item, offset += smtp_serv.length);

            enable_auth = Packet.byteArrayToInt_Little(item, offset += 4);

            System.arraycopy(item, offset += 4, user, 0, user.length);

            System.arraycopy(item, offset += user.length, pwd, 0, pwd.length);

            ssl_enable = Packet.byteArrayToInt_Little(item, offset += pwd.length);
        }
    }
}
