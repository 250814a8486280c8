/*
 * Wraps an Android MediaCodec H.264 decoder that renders decoded frames straight onto a Surface.
 * The constructor picks a decoder and start() launches a worker thread. A configure call then sets
 * up and starts the codec on the caller's thread: configure takes ready codec data, while
 * configure2 first checks that the frame opens with SPS and PPS units. decodeSample feeds encoded
 * frames into input buffers from the caller's thread, while the worker loop pulls output buffers
 * and releases them for rendering. Two volatile flags coordinate the threads: mRunning keeps the
 * loop alive and mConfigured tells it the codec is started.
 */
package com.veltanix.smarthome.cameras;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.veltanix.smarthome.commons.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class VideoDecoder {
    /**
     * Set by start and cleared by stop; both configure methods do nothing while it is null, so
     * start must come before configuration.
     */
    Worker mWorker;
    MediaCodec mCodec;
    /**
     * Written from the caller's thread through setRunning and polled by the worker loop; volatile
     * so the worker sees the change without locking.
     */
    volatile boolean mRunning;
    /**
     * Set true only after the codec has started, by whichever thread calls configure; cleared by
     * the worker when dequeueing fails or the codec is released.
     */
    volatile boolean mConfigured;



    public VideoDecoder()  {

        // This size only serves the decoder lookup below; the format actually used for decoding is
        // built later in Worker.configure.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);

        try
        {
            // findDecoderForFormat exists from API 21; older releases fall back to picking the
            // decoder by MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                String name = mediaCodecList.findDecoderForFormat(format);
                mCodec = MediaCodec.createByCodecName(name);

            }
            else {
                mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
        } catch (IOException ex) {
            // A device that cannot create an AVC decoder makes construction fail with an unchecked
            // exception instead of leaving mCodec null.
            throw new RuntimeException("Failed to create codec: ", ex);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            Log.d("Created: " + mCodec.getName() + ", info:" + mCodec.getCodecInfo(), Log.Category.IPC2000_VIDEO);
        else
            Log.d("Created codec", Log.Category.IPC2000_VIDEO);
    }

    /**
     * Size of the placeholder SPS/PPS arrays and base of both scan windows: the SPS start-code
     * search stops before index 40, the PPS search covers the 26 indices from sps_size + 4.
     */
    private static final int SPS_PPS_PREFIX = 20;

    /**
     * Configures the codec with the given size; csd0 holds the first key frame.
     */
    public void configure(Surface surface, int width, int height, ByteBuffer csd0) {
        if (mWorker == null)
            return;
        // Runs on the caller's thread, not on the worker.
        mWorker.configure(surface, width, height, csd0);
    }

    public void configure2(Surface surface, final byte[] frame, final int length) {

        if (mWorker == null)
            return;

        if(mConfigured) {
            Log.d("Decoder is already configured", Log.Category.IPC2000_VIDEO);
        } else {
            // Needs at least a 4-byte start code plus one NALU header byte, since frame[4] is read
            // next.
            if (frame == null || length < 5 || length > frame.length) {
                Log.d("Frame too short to configure decoder", Log.Category.IPC2000_VIDEO);
                return;
            }
            // Configuration needs the frame to open with an SPS (type 7), then a PPS (type 8),
            // then a third start code; a missing unit or terminating start code leaves its size at
            // 0 and blocks the configure call.
            int sps_size = 0, pps_size = 0;
            byte[] pps = new byte[SPS_PPS_PREFIX];
            byte[] sps = new byte[SPS_PPS_PREFIX];
            /* Decode first NALU */
            int type = frame[4] & 0x1F;
            System.out.println("~~~~~~~ Received NALU Type " + type + " ~~~~~~~~");

            if (type == 0x07) {
                /* Get SPS info */
                int i;
                // The index of the next start code equals the length of the first start code plus
                // the SPS. i + 4 < length keeps frame[i + 3] and the later frame[i + 4] in range.
                // Example: a 10-byte SPS puts the next start code at 14, so sps_size is 14.
                for (i = 4; i < SPS_PPS_PREFIX * 2 && i + 4 < length; i++) {
                    if (frame[i] == 0x00 && frame[i + 1] == 0x00 && frame[i + 2] == 0x00 && frame[i + 3] == 0x01) {
                        sps_size = i;
                        sps = new byte[sps_size];
                        break;
                    }
                }
                /* No start code found: fall back to the first NALU */
                if (sps_size == 0)
                    i = 0;
                type = frame[i + 4] & 0x1F;
                System.out.println("~~~~~~~ Received NALU Type " + type + " ~~~~~~~~");
            }

            if (type == 0x08) {
                /* Get PPS info */
                int i;
                // Continuing the example, the scan starts at 18; a 4-byte PPS puts the next start
                // code at 22, so pps_size is 8, counting the PPS start code.
                for (i = sps_size + 4; i < sps_size + SPS_PPS_PREFIX + 10 && i + 4 < length; i++) {
                    if (frame[i] == 0x00 && frame[i + 1] == 0x00 && frame[i + 2] == 0x00 && frame[i + 3] == 0x01) {
                        pps_size = i - sps_size;
                        pps = new byte[pps_size];
                        break;
                    }
                }
                /* No start code found: fall back to the first NALU */
                if (pps_size == 0)
                    i = 0;
                System.arraycopy(frame, 0, sps, 0, sps_size);
                System.arraycopy(frame, sps_size, pps, 0, pps_size);
                type = frame[i + 4] & 0x1F;
                System.out.println("~~~~~~~ Received NALU Type " + type + " ~~~~~~~~");
            }


            // The whole frame, not just the parameter sets, becomes csd-0, and the size is fixed
            // at 640x480.
            if (pps_size != 0 && sps_size !=0) {
                int width = 640;
                int height = 480;
                mWorker.configure(surface, width, height, ByteBuffer.wrap(frame, 0, length));
            }
        }
    }


    /**
     * Queues one frame into the codec; the worker renders the output to the surface. A frame is
     * dropped when no input buffer frees up within 10 ms.
     */
    public void decodeSample(byte[] data, int offset, int size, long presentationTimeUs, int flags) {
        // Waits up to 10000 microseconds; a negative index means no free buffer, so the sample is
        // skipped without an error. MediaCodec hands out buffers only once started, so this
        // belongs after a successful configure.
        int index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer buffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buffer = mCodec.getInputBuffer(index);
            } else {
                buffer = mCodec.getInputBuffers()[index];
            }
            // Clearing resets the position to 0, matching the offset 0 passed to queueInputBuffer;
            // a size above the buffer capacity makes put throw.
            buffer.clear();
            buffer.put(data, offset, size);
            mCodec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
        }
    }

    public void start()
    {
        // The flag is set before the thread starts so the first loop check already sees true; a
        // second start while a worker exists does nothing.
        if (mWorker == null) {
            mWorker = new Worker();
            mWorker.setRunning(true);
            mWorker.start();
        }
    }

    public void stop()
    {
        if (mWorker != null) {
            // Ending the loop lets the worker's finally block stop and release the codec before
            // join returns.
            mWorker.setRunning(false);
            try {
                mWorker.join();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            // Cleared even when join was interrupted.
            mWorker = null;
        }
    }

    final class Worker extends Thread {
        public Worker()
        {
            setName("decoder");
        }

        public void setRunning(boolean run)
        {
            mRunning = run;
        }

        /**
         * Called through VideoDecoder.configure and configure2, so it runs on their caller's
         * thread; only the volatile mConfigured tells the worker the codec is ready.
         */
        public void configure(Surface surface, int width, int height, ByteBuffer csd0)
        {
            // Configure only if not yet configured

            if (!mConfigured) {

                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setByteBuffer("csd-0", csd0);

                try {
                    Log.d("Configuring codec with " + surface, Log.Category.IPC2000_VIDEO);

                    try {
                        // No crypto and flags 0 set it up as a decoder rendering into surface; on
                        // IllegalStateException mConfigured stays false, so a later call can try
                        // again.
                        mCodec.configure(format, surface, null, 0);
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    mCodec.start();
                    // Set last, so the worker never dequeues output from a codec that has not
                    // started.
                    mConfigured = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                }else {
                    Log.d("Decoder is already configured", Log.Category.IPC2000_VIDEO);
                }
        }

        @Override
        public void run()
        {
            Log.d("starting video decoder", Log.Category.THREADS);

            try {
                final int TIMEOUT_USEC = 10000;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                while (mRunning) {
                        if (VideoDecoder.this.mConfigured) {

                            int index = -1;
                            try {
                                // Negative results are MediaCodec info codes, such as
                                // INFO_TRY_AGAIN_LATER when nothing is ready within 10 ms; they
                                // reach the failure log below.
                                index = VideoDecoder.this.mCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);

                                Log.d("Attempt to dequeue a decoded frame (" + index + ")", Log.Category.IPC2000_VIDEO_DETAILS);
                            } catch (IllegalStateException ise) {
                                ise.printStackTrace();
                                // The codec goes back to the uninitialized state so a later
                                // configure can succeed.
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        mCodec.reset();
                                    else
                                        mCodec.stop();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                // With the flag cleared the loop sleeps until configure succeeds
                                // again.
                                mConfigured = false;
                                continue;
                            }

                            if (index >= 0) {
                                // Passing true sends the frame to the configured surface and
                                // returns the buffer to the codec.
                                mCodec.releaseOutputBuffer(index, true /* render */);

                                // Did we get all output buffers?
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    Log.d("End of Stream", Log.Category.IPC2000_VIDEO);
                                    // End of stream ends the worker as stop would, so the finally
                                    // block releases the codec.
                                    break;
                                }
                                Log.d("Frame rendered to surface", Log.Category.IPC2000_VIDEO_DETAILS);
                            } else {
                                Log.d("Failed to render to surface, " + index, Log.Category.IPC2000_VIDEO_DETAILS);
                            }

                        } else {
                                try {
                                    // Polls every 10 ms while unconfigured so the loop doesn't
                                    // spin; an interrupt only cuts the wait short.
                                    Thread.sleep(10);
                                } catch (InterruptedException ie) {
                                    // ignore
                                }
                        }
                    }

            } finally {
                // Only a started codec is stopped; the codec is always released.
                if (mConfigured) {
                    try {
                        mCodec.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // A released MediaCodec can't be configured or started again.
                    mCodec.release();
                    mConfigured = false;
                    Log.d("MediaCodec released");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            Log.d("stopping video decoder " + this, Log.Category.THREADS);
        }
    }
}
