/*
 * Checks that the camera IO-control message builders lay out their bytes the way the matching
 * readers and the camera expect. Each test builds a payload, then decodes it again with the
 * matching response or time class, or reads its fields as little-endian ints through Packet. The
 * ints helper reads consecutive 4-byte fields starting at offset zero. Firmware version formatting
 * and comparison in the settings activity are checked alongside.
 */
package com.veltanix.smarthome.cameras.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tutk.IOTC.Packet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IO-control messages the camera settings and recordings send and read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTypesTest {

    @Test
    public void motionAreasRoundTripThroughTheCamerasLayout() {
        // The arguments are channel 0, sensitivity 15, two flags, and four coordinate arrays of
        // three areas each; the first array comes back as startX and the last as endY.
        byte[] request = MessageTypes.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 15, true, false,
                new int[]{32, 1, 2}, new int[]{24, 3, 4}, new int[]{160, 5, 6}, new int[]{120, 7, 8});
        assertEquals(84, request.length);

        // The request bytes are read with the response type, so both must share one layout;
        // sdrc_enable 1 and alarm_interval 30 are not among the arguments, so the builder fills
        // them in itself.
        MessageTypes.SMsgAVIoctrlGetMotionDetectResp read = new MessageTypes.SMsgAVIoctrlGetMotionDetectResp(request);
        assertEquals(15, read.sensitivity);
        assertEquals(1, read.email_enable);
        assertEquals(1, read.serverpush_enable);
        assertEquals(0, read.alarmout_enable);
        assertEquals(0, read.ftp_enable);
        assertEquals(1, read.sdrc_enable);
        assertEquals(30, read.alarm_interval);
        assertArrayEquals(new int[]{32, 1, 2}, read.startX);
        assertArrayEquals(new int[]{120, 7, 8}, read.endY);

        // The two-argument overload writes only channel and sensitivity, each as a 4-byte
        // little-endian int: channel 0, then 8.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 8, 0, 0, 0}, MessageTypes.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 8));
    }

    @Test
    public void settingRequestsCarryChannelAndValue() {
        // Each setting request is channel then value as little-endian ints, the byte value widened
        // to a full int; the record request carries four more zero bytes, giving 12.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 4, 0, 0, 0}, MessageTypes.SMsgAVIoctrlSetStreamCtrlReq.parseContent(1, (byte) 4));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 3, 0, 0, 0}, MessageTypes.SMsgAVIoctrlSetEnvironmentReq.parseContent(0, (byte) 3));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, MessageTypes.SMsgAVIoctrlSetRecordReq.parseContent(0, 1));
        assertEquals(600, Packet.byteArrayToInt_Little(MessageTypes.SMsgInterva.parseContent(600), 0));

        // Of the arguments 1, 3, 420 and 1080, the second comes back as 1 in the second field
        // while 420 and 1080 are stored unchanged, in a 58-byte payload.
        byte[] night = MessageTypes.SMsgNightVisionInfo.parseContent(1, 3, 420, 1080);
        assertEquals(58, night.length);
        assertArrayEquals(new int[]{1, 1, 420, 1080}, ints(night, 4));

        // Booleans are written as 0 or 1 ints, so building from getSetSDCFGReq's bytes must give
        // back the numbers passed in.
        MessageTypes.SMsgAVIoctrlSetSDCFG sd = new MessageTypes.SMsgAVIoctrlSetSDCFG(false, 2, 1, true, 15, false, (byte) 0, 20, true);
        MessageTypes.SMsgAVIoctrlSetSDCFG read = new MessageTypes.SMsgAVIoctrlSetSDCFG(sd.getSetSDCFGReq());
        assertEquals(0, read.overwrite_enable);
        assertEquals(2, read.prerec_time);
        assertEquals(1, read.rec_bs);
        assertEquals(15, read.sdnrec_time);
        assertEquals(20, read.sdalarm_record_length);
        assertEquals(1, read.sdnrec_ftp_enable);
    }

    @Test
    public void recordingRequestsCarryUtcTimes() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the milliseconds too, so the instant is exactly 23:45:30 UTC.
        utc.clear();
        utc.set(2024, Calendar.MARCH, 9, 23, 45, 30);
        // Channel 2, start at epoch 0, end at the calendar time: a channel int, two 8-byte
        // STimeDay blocks and four more bytes make 24.
        byte[] list = MessageTypes.SMsgAVIoctrlListEventReq.parseContent(2, 0, utc.getTimeInMillis());
        assertEquals(24, list.length);
        assertEquals(2, Packet.byteArrayToInt_Little(list, 0));
        // Month is 1-based and the fourth field is the Calendar day of week: 1970-01-01 was a
        // Thursday, 5, and 2024-03-09 a Saturday, 7; hours and minutes stay in UTC.
        assertArrayEquals(MessageTypes.STimeDay.parseContent(1970, 1, 1, 5, 0, 0), Arrays.copyOfRange(list, 4, 12));
        // Seconds are not sent.
        assertArrayEquals(MessageTypes.STimeDay.parseContent(2024, 3, 9, 7, 23, 45), Arrays.copyOfRange(list, 12, 20));

        MessageTypes.STimeDay time = new MessageTypes.STimeDay(Arrays.copyOfRange(list, 12, 20));
        assertEquals(2024, time.year);
        // Seconds are not sent, so the expected instant drops them and both sides are compared in
        // whole seconds.
        utc.set(Calendar.SECOND, 0);
        assertEquals(utc.getTimeInMillis() / 1000, time.getDate().getTime() / 1000);

        byte[] play = MessageTypes.SMsgAVIoctrlPlayRecord.parseContent(3, 16, time.mBuf);
        // Channel 3, command 16 and a zero int come first, followed by the 8 time bytes at offsets
        // 12 to 20.
        assertArrayEquals(new int[]{3, 16, 0}, ints(play, 3));
        assertArrayEquals(time.mBuf, Arrays.copyOfRange(play, 12, 20));
    }

    @Test
    public void firmwareVersionsAreComparedPartByPart() {
        // Each byte of the int is one part, high byte first: 0x01, 0x01, 0x00, 0x03 gives 1.1.0.3.
        assertEquals("1.1.0.3", IPCamSettingsActivity.parseVersion(0x01010003));
        assertEquals(1, IPCamSettingsActivity.compareFwVersion("1.1.0.4", "1.1.0.3"));
        assertEquals(0, IPCamSettingsActivity.compareFwVersion("1.1.0.3", "1.1.0.3"));
        // An older first version yields 0, the same as equal ones; only a newer first version
        // yields 1.
        assertEquals(0, IPCamSettingsActivity.compareFwVersion("1.0.9.9", "1.1.0.3"));
    }

    private static int[] ints(byte[] data, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = Packet.byteArrayToInt_Little(data, 4 * i);
        return values;
    }
}
