/*
 * Pulls audio frames for one camera channel through AVAPIs, decodes them and plays them on an
 * AudioTrack until stopped. run loops while running is true: it waits until the channel reports
 * enough buffered audio, then receives a frame. It then skips the frame, ends on a session error,
 * grows its buffers, or treats the frame as audio. The first supported frame sets up the decoder
 * and track through initAudioTrack and is not itself played; later frames are decoded and written.
 * stopRunning ends the loop from another thread, and on exit the track is released and the
 * activity reference dropped.
 */
package com.veltanix.smarthome.cameras;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.decoder.util.DecADPCM;
import com.decoder.util.DecG726;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;

public final class AudioThread extends Thread {

    /**
     * Volatile because stopRunning is called from another thread while run polls this flag.
     */
    private volatile boolean running = false;
    private boolean playAudio = true;
    /**
     * Stays false until initAudioTrack succeeds, so a failed setup is tried again on the next
     * frame, resetting the decoder again.
     */
    private boolean configured = false;
    private boolean isAudioTrackInitialized = false;
    private AudioTrack mAudioTrack = null;
    private int channelID;
    private CameraActivity cActivity;

    public AudioThread(int channelID, CameraActivity cAct) {
        this.channelID = channelID;
        this.setName("audio");
        playAudio = true;
        cActivity = cAct;
    }

    @Override
    public final void run() {
        Log.d("starting audio thread", Log.Category.THREADS);
        // head_buf receives the frame header that FrameInfo.put parses. adpcm_buf holds 640 bytes
        // of decoded ADPCM output.
        byte[] head_buf = new byte[16];
        byte[] frame_buf = new byte[1024];
        byte[] pcm_buf = new byte[2048];
        byte[] adpcm_buf = new byte[1280 >> 1];

        FrameInfo frameInfo = new FrameInfo();
        int ret = 0;
        running = true;

        while (running) {
            if (playAudio) {
                ret = AVAPIs.avCheckAudioBuf(channelID);
                Log.d("av check audio buffer: " + channelID + ", result: " + ret, Log.Category.IPC2000_INCOMING_COMMUNICATION, Log.Category.IPC2000_VIDEO);
                // A negative result ends the thread. A result below 3 waits 10 ms and checks
                // again, and an interrupt during that wait also ends the loop.
                if (ret < 0) {
                    Log.d("avCheckAudioBuf() failed: " + ret);
                    break;
                }
                if (ret < 3) {
                    try {
                        Thread.sleep(10);
                        continue;
                    } catch (InterruptedException e) {
                        Log.e(e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                }
                // One-element array used as an out parameter for the number of the last frame.
                int[] lastFrameNo = new int[1];
                ret = AVAPIs.avRecvAudioData(channelID, frame_buf, frame_buf.length, head_buf, head_buf.length, lastFrameNo);
                Log.d("Channel: " + channelID + ", result: " + ret, Log.Category.IPC2000_INCOMING_COMMUNICATION, Log.Category.IPC2000_AUDIO);

                // Lost or incomplete frames are skipped without reaching the decoder.
                if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    Log.d("Lost frame number: " + lastFrameNo[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    Log.d("Incomplete frame number: " + lastFrameNo[0]);
                    continue;
                }

                switch (ret) {
                    case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
                    case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
                    case AVAPIs.AV_ER_INVALID_SID:
                        // This break only leaves the switch; the while condition then ends the
                        // loop.
                        running = false;
                        break;
                    case AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF:
                        // Grows the payload buffer by a quarter, for example from 1024 to 1280
                        // bytes, then 1600. The frame that did not fit is not played, and the next
                        // pass receives again.
                        frame_buf = new byte[(int) (frame_buf.length * 1.25f)];
                        // G.711 expands each 8-bit sample to 16-bit PCM, so the output buffer is
                        // twice the payload size, for example 2560 for 1280.
                        pcm_buf = new byte[frame_buf.length * 2];
                        Log.d("Payload buffer increased to " + frame_buf.length + " bytes");
                        break;
                    default:
                        // any other result is handled as an audio frame
                        frameInfo.put(head_buf, ret);
                        // The configuring frame is only inspected, not decoded or played.
                        if (!configured) {
                            Log.d("Configuring with codec " + frameInfo.codecId + ", with samplerate " + frameInfo.mSampleRate + ", @channel " + frameInfo.mChannel + ", databits = " + frameInfo.mDatabits);
                            // 137: G.711 u-law, 139: ADPCM
                            if (frameInfo.codecId == 137) {
                                DecG726.g726_dec_state_create((byte) 0, (byte) 2);
                                configured = initAudioTrack(frameInfo.mSampleRate, frameInfo.mChannel, frameInfo.mDatabits);
                            } else if (frameInfo.codecId == 139) {
                                DecADPCM.ResetDecoder();
                                configured = initAudioTrack(frameInfo.mSampleRate, frameInfo.mChannel, frameInfo.mDatabits);
                            } else
                                Log.d("codec " + frameInfo.codecId + " is currently not supported");
                        } else {
                            if (frameInfo.codecId == 137) {
                                // ret is the received payload length, used as the input size. size
                                // is the number of PCM bytes produced and written.
                                int size = DecG726.g711_decode(pcm_buf, frame_buf, ret, 1);
                                Log.d("IOTCamera, G711U decoded size:" + size, Log.Category.IPC2000_AUDIO);

                                mAudioTrack.write(pcm_buf, 0, size);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Volume is set to the maximum again after every written G.711
                                    // frame.
                                    mAudioTrack.setVolume(AudioTrack.getMaxVolume());
                                } else {
                                    mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                                }

                            } else if (frameInfo.codecId == 139) {
                                DecADPCM.Decode(frame_buf, ret, adpcm_buf);
                                // The whole 640-byte buffer is written for each ADPCM frame,
                                // whatever the payload length.
                                mAudioTrack.write(adpcm_buf, 0, adpcm_buf.length);
                            }

                        }
                }
            } else {
                // With playAudio off, frames are still received only to watch for session errors,
                // and each pass pauses about a second.
                int[] lastFrameNo = new int[1];
                ret = AVAPIs.avRecvAudioData(channelID, frame_buf, frame_buf.length,
                        head_buf, head_buf.length,
                        lastFrameNo);
                Log.d("Channel: " + channelID + ", result: " + ret, Log.Category.IPC2000_INCOMING_COMMUNICATION, Log.Category.IPC2000_AUDIO);

                // An invalid session clears running and breaks. A remote close breaks without
                // clearing running. A remote timeout waits 4.5 s plus the usual 1 s before
                // receiving again.
                if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    running = false;
                    break;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    Log.d("AV_ER_SESSION_CLOSE_BY_REMOTE");
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    Log.d("AV_ER_REMOTE_TIMEOUT_DISCONNECT. Trying to reconnect");
                    try {
                        Thread.sleep(4500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // The track is stopped and released only if setup succeeded. The activity reference is
        // cleared so the finished thread no longer holds it.
        if (isAudioTrackInitialized) {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            isAudioTrackInitialized = false;
        }
        cActivity = null;

        Log.d("stopping audio thread " + this, Log.Category.THREADS);
    }

    public final void stopRunning() {
        Log.d("Stopping audio thread");
        running = false;
    }

    /**
     * Returns false and does nothing once a track exists. A channel count of 1 maps to a front
     * left, right and center mask, anything else to stereo. A databits value of 1 means 16-bit
     * PCM, anything else 8-bit. Returns false when the buffer size query or the AudioTrack
     * constructor rejects these parameters.
     */
    private boolean initAudioTrack(int iSampleRate, int iChannel, int iDatabit) {
        if (!isAudioTrackInitialized) {
            int channelConfig;

            if (iChannel == 1)
                channelConfig = AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            else
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

            int audioFormat;

            if (iDatabit == 1)
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            else
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;

            int minBufferSize = AudioTrack.getMinBufferSize(iSampleRate, channelConfig, audioFormat);
            if ((minBufferSize == AudioTrack.ERROR) || (minBufferSize == AudioTrack.ERROR_BAD_VALUE)) {
                return false;
            }
            try {
                AudioManager am = (AudioManager) cActivity.getSystemService(Context.AUDIO_SERVICE);
                // Sets the device's music stream to volume index 15 before creating the track on
                // that stream.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRate, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAudioTrack.setVolume(1.0f);
            } else {
                mAudioTrack.setStereoVolume(1.0f, 1.0f);
            }
            // Playback rate is fixed at 4175 Hz whatever iSampleRate was.
            mAudioTrack.setPlaybackRate(4175);
            mAudioTrack.play();
            isAudioTrackInitialized = true;
            return true;
        }

        return false;
    }
}
