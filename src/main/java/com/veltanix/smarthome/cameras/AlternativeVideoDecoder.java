package com.veltanix.smarthome.cameras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.decoder.util.DecH264;
import com.decoder.util.Decoder;
import com.veltanix.smarthome.cameras.playback.PlaybackActivity;
import com.veltanix.smarthome.commons.utils.Log;

import java.nio.ByteBuffer;

/**
 * Software decoding for devices without the native decoder (below API 18). Each H.264 frame is
 * decoded by the SDK's decoder into a picture that is drawn on the activity's surface. For
 * CameraActivity the picture is also kept as the last frame (snapshots) and, from the first key
 * frame, as the grid image.
 */
public final class AlternativeVideoDecoder {

    private final CameraActivity cActivity;
    private final PlaybackActivity pActivity;
    private final Decoder decoder = DecH264.getInstance();
    private volatile boolean running = false;

    /**
     * Set once the first key frame has been handled.
     */
    volatile boolean configured = false;
    /**
     * False when the first key frame could not be decoded, so the stream's format is not
     * supported.
     */
    volatile boolean mSupported = true;

    public AlternativeVideoDecoder(CameraActivity activity) {
        this.cActivity = activity;
        this.pActivity = null;
    }

    public AlternativeVideoDecoder(PlaybackActivity activity) {
        this.cActivity = null;
        this.pActivity = activity;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Frames before the first key frame are skipped, since they cannot be decoded on their own.
     */
    public void decodeSample(byte[] frame, int length, boolean isKeyFrame) {
        if (!running || (!configured && !isKeyFrame)) {
            return;
        }
        Decoder.FrameInfo info = new Decoder.FrameInfo();
        ByteBuffer pixels = decoder.decode(frame, length, info);
        if (!configured) {
            mSupported = pixels != null;
            configured = true;
            Log.d("Software decoding " + (mSupported ? info.width + "x" + info.height : "not supported"), Log.Category.IPC2000_VIDEO);
        }
        if (pixels == null) {
            return;
        }
        final Bitmap image = Bitmap.createBitmap(info.width, info.height, Bitmap.Config.RGB_565);
        image.copyPixelsFromBuffer(pixels);

        SurfaceHolder holder = null;
        if (cActivity != null && cActivity.mSurfaceView != null) {
            holder = cActivity.mSurfaceView.getHolder();
        } else if (pActivity != null && pActivity.mSurfaceView != null) {
            holder = pActivity.mSurfaceView.getHolder();
        }
        if (holder != null) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                holder.unlockCanvasAndPost(canvas);
            }
        }

        if (cActivity != null) {
            final boolean grid = isKeyFrame && cActivity.gridImage == null;
            cActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (grid) {
                        cActivity.setGridImage(image.copy(Bitmap.Config.RGB_565, false));
                    }
                    cActivity.setLastFrame(image);
                }
            });
        }
    }
}
