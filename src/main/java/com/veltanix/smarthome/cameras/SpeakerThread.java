/*
 * Streams the phone's microphone to a camera over an IOTC session until running is cleared from
 * another thread. run takes a free channel on the session, sends its number to the camera as IO
 * control 848 on the default AV channel, and retries avServStart on that channel. It then sets up
 * the encoder for the codec, records 8 kHz mono 16-bit PCM, and sends each encoded buffer with a
 * 16-byte frame header. When the loop ends, or setup fails, it sends 849 and releases the encoder,
 * recorder, AV server and channel in that order. The codec is 137 unless the model is IRUS, which
 * uses 139.
 */
package com.veltanix.smarthome.cameras;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.encoder.util.EncADPCM;
import com.encoder.util.EncG726;
import com.encoder.util.EncSpeex;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SpeakerThread extends Thread {
    private boolean streamAudio = true;
    /**
     * Volatile so that a false written by another thread ends the retry and send loops; run sets
     * it true when it starts, so a stop only takes effect once run has begun.
     */
    volatile boolean running = false;
    int sessionID;
    /**
     * Stays -1 until avServStart succeeds; teardown stops the server only for a non-negative id.
     */
    private int channelID = -1;
    private int mAudioCodec = 137;
    private long[] mLen = new long[1];
    int ch;
    private int mInputBufferSize;
    private int mOutputBufferSize;
    private String camera_model = "";

    public SpeakerThread(int SID, String camera_model) {
        sessionID = SID;
        setName("Speaker Thread");
        this.camera_model = camera_model;

        if (this.camera_model.equals("IRUS")) {
            mAudioCodec = 139;
        }
    }

    public final void run() {
        Log.d("[%s] Start\n", currentThread().getName());
        running = true;
        Log.d("IOTC session get free channel (session: " + sessionID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        // This channel number, not the session, is what the camera is told in the 848 message and
        // what the AV server is started on.
        ch = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionID);
        Log.d("IOTC session channel on (session: " + sessionID + ", channel: " + ch + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        IOTCAPIs.IOTC_Session_Channel_ON(sessionID, ch);

        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 848)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        // the speaker channel is sent to the camera as a little endian int
        byte[] channelData = new byte[8];
        // Only the first four bytes are sent; channel 2 becomes 02 00 00 00.
        System.arraycopy(Packet.intToByteArray_Little(ch), 0, channelData, 0, 4);
        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 848, channelData, 4);

        Log.d("AV server start (session: " + sessionID + ", channel: " + ch + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        // The retry has no pause and ends only on success or when running is cleared; each failure
        // is logged with its negative result.
        while (running && (channelID = AVAPIs.avServStart(sessionID, null, null, 60, 0, ch)) < 0) {
            Log.d("start avServerStart(" + sessionID + ", " + ch + ") : " + channelID);
        }
        Log.d("avServerStart(" + sessionID + ", " + ch + "), result: " + channelID);

        // If stopped during the retry, the thread sends 849, releases the server and channel, and
        // returns.
        if (!running) {
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 849, channelData, 4);
            if (channelID >= 0) {
                AVAPIs.avServStop(channelID);
            }
            if (ch >= 0) {
                IOTCAPIs.IOTC_Session_Channel_OFF(sessionID, ch);
            }
            return;
        }
        Log.d("Using " + mAudioCodec + " as audio codec");
        boolean isReady = false;

        // Input sizes are in PCM bytes: 640 bytes are 320 16-bit samples, 40 ms at 8 kHz, and 320
        // bytes are 20 ms. ADPCM packs those 320 samples at 4 bits each into 160 bytes.
        switch (mAudioCodec) {
            case 139: { // ADPCM
                int retVal = EncADPCM.ResetEncoder();
                if (retVal > 0) {
                    isReady = true;
                }
                mInputBufferSize = 640;//pcm buffer size
                mOutputBufferSize = 160;//adpcm buffer size
                break;
            }
            case 140: { // PCM
                isReady = true;
                mInputBufferSize = 640;
                mOutputBufferSize = 640;
                break;
            }
            case 143: { // G.726
                int retVal = EncG726.g726_enc_state_create((byte) 0, (byte) 2);
                if (retVal > 0) {
                    isReady = true;
                }
                mInputBufferSize = 320;//pcm buffer size
                mOutputBufferSize = 2048;//g726 buffer size
                break;
            }
            // G.711 also creates the G.726 encoder state, which the teardown destroys for 137 and
            // 138 as well.
            case 137:
            case 138: { // G.711
                int retVal = EncG726.g726_enc_state_create((byte) 0, (byte) 2);
                if (retVal > 0) {
                    isReady = true;
                }
                mInputBufferSize = 320;//pcm buffer size
                mOutputBufferSize = 2048;//encoded buffer size
                break;
            }
            case 141: { // Speex
                int sampleType = 8;
                int retVal = EncSpeex.InitEncoder(sampleType);
                if (retVal > 0) {
                    isReady = true;
                }
                mInputBufferSize = 320;
                mOutputBufferSize = 38;
                break;
            }
        }

        // A codec with no case above leaves isReady false, so the thread skips streaming and goes
        // straight to teardown.
        if (!isReady) {
            Log.d("failed to configure audio encoder");
            running = false;
        }

        AudioRecord audioRecord = null;
        if (running) {
            final int SAMPLE_RATE = 8000;
            final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        // A microphone that is busy or not permitted gives an uninitialized recorder, which can't
        // start or stop: it is released here and handled as no recorder.
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
        }
        if (audioRecord == null) {
            Log.d("Recorder == null");
            running = false;
        } else {
            audioRecord.startRecording();
        }

        byte[] record = new byte[mInputBufferSize];
        byte[] frame = new byte[mOutputBufferSize];

        while (running) {
            // read may return fewer bytes than asked; zero or a negative error code is skipped and
            // the loop reads again.
            int read = audioRecord.read(record, 0, record.length); // pcm buffer
            if (read <= 0) {
                continue;
            }
            int encodeSize = 0;
            switch (mAudioCodec) {
                case 139:
                    EncADPCM.Encode(record, read, frame);
                    encodeSize = frame.length;
                    break;
                case 140: {
                    System.arraycopy(record, 0, frame, 0, read);
                    encodeSize = read;
                    break;
                }
                case 143: {
                    EncG726.g726_encode(record, read, frame, mLen);
                    encodeSize = (int) mLen[0];
                    break;
                }
                case 137: {
                    // 137 and 138 differ only in the last argument to g711_encode, whose return
                    // value is the frame length.
                    encodeSize = EncG726.g711_encode(frame, record, read, 1);
                    break;
                }
                case 138: {
                    encodeSize = EncG726.g711_encode(frame, record, read, 0);
                    break;
                }
                case 141: {
                    // The bytes are taken as little-endian 16-bit samples: 320 bytes give 160
                    // samples.
                    short[] samples = Packet.byteArray2shortArray_Little(record, read);
                    encodeSize = EncSpeex.Encode(samples, samples.length, frame);
                    break;
                }
            }

            // create audio frame header
            int head_size = 16;
            // The layout matches what FrameInfo.put decodes; bytes not written stay zero, and
            // flags 2 decodes there as rate 8000 with data bits 1.
            ByteBuffer frameInfo = ByteBuffer.allocate(head_size);
            frameInfo.order(ByteOrder.LITTLE_ENDIAN);
            frameInfo.putShort(0, (short) mAudioCodec);
            frameInfo.put(2, (byte) 2); // flags: 8 kHz, 16 bit, mono
            // The millisecond clock is cut to its low 32 bits, so the value wraps.
            frameInfo.putInt(12, (int) System.currentTimeMillis());
            Log.d("AV send audio data (channel: " + channelID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION, Log.Category.IPC2000_SPEAKER);

            AVAPIs.avSendAudioData(channelID, frame, encodeSize, frameInfo.array(), head_size);
            Log.d("Sending " + read + " bytes of audio data to the camera with type " +mAudioCodec + " at: " + (int) System.currentTimeMillis(), Log.Category.IPC2000_SPEAKER);
        }

        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 849", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        // 849 carries the same channel bytes as 848 and is sent on both the normal and the
        // early-exit path.
        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 849, channelData, 4);

        // uninit encoder
        switch (mAudioCodec) {
            case 139:
                break;
            case 143:
            case 137:
            case 138:
                EncG726.g726_enc_state_destroy();
                break;
            case 141:
                EncSpeex.UninitEncoder();
                break;
        }
        mAudioCodec = -1;

        // The recorder is null when encoder setup failed or the microphone could not be
        // initialized; otherwise it was started and is stopped before release.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }

        // The AV server is stopped before its IOTC channel is turned off, the reverse of setup.
        if (channelID >= 0) {
            Log.d("AV server stop (channel: " + channelID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avServStop(channelID);
        }

        if (ch >= 0) {
            Log.d("IOTC session off (session: " + sessionID + ", channel: " + ch + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            IOTCAPIs.IOTC_Session_Channel_OFF(sessionID, ch);
        }
        Log.d("[%s] Exit\n", currentThread().getName());

    }

}
