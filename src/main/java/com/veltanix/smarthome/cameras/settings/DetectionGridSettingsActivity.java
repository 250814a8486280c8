/*
 * Lets the user draw up to three motion-detection rectangles over a still frame, then sends them
 * to the camera. onCreate reads the sensitivity, the mail and FTP flags and the areas from the
 * intent, in a 320 by 240 grid. surfaceCreated measures the display, sizes the surface to the
 * display width and 0.5625 of that as height, and converts the areas into pixels once. Touches
 * drag the area chosen by the three grid buttons and repaint the frame and all rectangles. Done
 * converts the areas back to the grid, sends message type 804 through AVAPIs and returns the
 * values as extras; back or any failure returns RESULT_CANCELED.
 */
package com.veltanix.smarthome.cameras.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Packet;

public class DetectionGridSettingsActivity extends TraceableActivity
        implements
        SurfaceHolder.Callback,
        View.OnTouchListener {


    private SurfaceView mSurfaceView;

    private IOTC_Client client;

    private int cameraNumber;
    private TextView titleText;
    /**
     * Display width in pixels after surfaceCreated, and 1 before it. The drawing height is always
     * this times 0.5625, so 1080 pixels gives 607.5.
     */
    private float width;
    /**
     * Set after the first surfaceCreated, so a recreated surface does not scale values that are
     * already in pixels a second time.
     */
    private boolean mScaledToPixels;

    /**
     * Three areas, one per index. The values are in the 320 by 240 camera grid until
     * surfaceCreated converts them, and in surface pixels after that.
     */
    private float mStartX[] = new float[3];
    private float mStartY[] = new float[3];
    private float mEndX[] = new float[3];
    private float mEndY[] = new float[3];
    /**
     * Index of the area that touches edit, from 0 to 2, chosen by the three grid buttons. Changing
     * it takes effect on the next touch, which also repaints.
     */
    private int currentIndex = 0;
    private int motion_sensitivity;
    private boolean enable_mail;
    private boolean enable_ftp;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detection_grid_view);
        width = 1.f;

        titleText = (TextView)findViewById(R.id.screen_title);
        titleText.setText(getString(R.string.detection_areas));
        ImageButton actionButton = (ImageButton)findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);

        ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageButton doneButton = (ImageButton)findViewById(R.id.done_button);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int startX[] = new int[3];
                int startY[] = new int[3];
                int endX[] = new int[3];
                int endY[] = new int[3];
                float temp;
                for(int i=0;i<mStartX.length;i++) {
                    // An area with zero width or height is cleared to all zeros, so it is sent as
                    // 0,0,0,0.
                    if (mStartX[i] == mEndX[i] || mStartY[i] == mEndY[i]) {
                        mStartX[i] = mEndY[i] = mStartY[i] = mEndX[i] = 0.0f;
                    } else {
                        // A drag toward the top or left leaves start greater than end, so the
                        // coordinates are swapped to keep start less than or equal to end.
                        if(mStartX[i]>mEndX[i]) {
                            temp = mStartX[i];
                            mStartX[i]=mEndX[i];
                            mEndX[i]=temp;
                        }
                        if(mStartY[i]>mEndY[i]) {
                            temp = mStartY[i];
                            mStartY[i]=mEndY[i];
                            mEndY[i]=temp;
                        }
                    }
                    // Pixels are mapped back to the grid by the same ratios used in
                    // surfaceCreated. For example, with width 1080 an X of 540 becomes 160 and a Y
                    // of 303.75 over 607.5 becomes 120.
                    startX[i] = (int)((mStartX[i]/width)*320.f);
                    startY[i] = (int)((mStartY[i]/(width*0.5625f))*240.f);
                    endX[i] = (int)((mEndX[i]/width)*320.f);
                    endY[i] = (int)((mEndY[i]/(width*0.5625f))*240.f);
                    // Clamps each coordinate to 0..320 and 0..240. Touch ends are clamped to the
                    // view size, which need not equal width times 0.5625.
                    startX[i] = startX[i]>320 ? 320:startX[i];
                    startX[i] = startX[i]<0 ? 0:startX[i];
                    startY[i] = startY[i]>240 ? 240:startY[i];
                    startY[i] = startY[i]<0 ? 0:startY[i];
                    endX[i] = endX[i]>320 ? 320:endX[i];
                    endX[i] = endX[i]<0 ? 0:endX[i];
                    endY[i] = endY[i]>240 ? 240:endY[i];
                    endY[i] = endY[i]<0 ? 0:endY[i];
                }

                // A zero sensitivity is replaced by 2 before sending, and that replaced value is
                // also what goes back in the result.
                motion_sensitivity = (motion_sensitivity==0 ? 2:motion_sensitivity);
                byte request[] = MessageTypes.SMsgAVIoctrlSetMotionDetectReq.parseContent(
                        IOTC_Client.defaultChannel,
                        motion_sensitivity,
                        enable_mail,
                        enable_ftp,
                        startX,
                        startY,
                        endX,
                        endY);
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 804)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                System.out.println("Motion Message 804 = " + Packet.bytesToHex(request));
                int ret = AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel,
                        804,
                        request,
                        84);
                // A negative return means the send failed. The activity then finishes cancelled
                // and returns none of the edited areas.
                if (ret < 0) {
                    Log.d("AV send io control failed (" + ret + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                    return;
                }
                Intent resultIntent = new Intent();
                // The result carries the values in grid units and the sensitivity that was
                // actually sent.
                resultIntent.putExtra(Extras.EXTRA_SENSITIVITY, motion_sensitivity);
                resultIntent.putExtra(Extras.EXTRA_STARTX, startX);
                resultIntent.putExtra(Extras.EXTRA_STARTY, startY);
                resultIntent.putExtra(Extras.EXTRA_ENDX, endX);
                resultIntent.putExtra(Extras.EXTRA_ENDY, endY);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        cameraNumber = extras.getInt("camPos");
        // Without a smart home context or a current camera there is nothing to configure, so the
        // activity ends cancelled before any views are wired.
        if (!ApplicationContext.getInstance().hasSmartHomeContext()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        ApplicationContext.getInstance()
                .getSmartHomeContext();
        client = Account.getCurrentCamera();

        if (client == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        final Button setgrid1Btn = (Button)findViewById(R.id.grid_button1);
        setgrid1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex=0;
            }
        });

        final Button setgrid2Btn = (Button)findViewById(R.id.grid_button2);
        setgrid2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex=1;
            }
        });

        final Button setgrid3Btn = (Button)findViewById(R.id.grid_button3);
        setgrid3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex=2;
            }
        });

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);

        mSurfaceView.setOnTouchListener(this);
        // Show the surface view

        mSurfaceView.setVisibility(View.VISIBLE);

        /****************************
         * Prevent the screen from turn off
         ****************************/
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Areas arrive in 320 by 240 grid units and stay in those units until surfaceCreated
        // scales them.
        motion_sensitivity = extras.getInt("motion");
        enable_mail = extras.getBoolean("mail");
        enable_ftp = extras.getBoolean("ftp");
        int startX[] = extras.getIntArray("startX");
        int startY[] = extras.getIntArray("startY");
        int endX[] = extras.getIntArray("endX");
        int endY[] = extras.getIntArray("endY");
        // A missing array extra comes back null from getIntArray and fails on length. The catch
        // then resets all three areas to zero, including any entries already copied.
        try {
            for(int i=0;i<startX.length;i++)
                mStartX[i] = startX[i];
            for(int i=0;i<startY.length;i++)
                mStartY[i] = startY[i];
            for(int i=0;i<endX.length;i++)
                mEndX[i] = endX[i];
            for(int i=0;i<endY.length;i++)
                mEndY[i] = endY[i];
        } catch (NullPointerException e) {
            e.printStackTrace();
            mStartX[0] = mEndX[0] = mStartY[0] = mEndY[0] = 0.0f;
            mStartX[1] = mEndX[1] = mStartY[1] = mEndY[1] = 0.0f;
            mStartX[2] = mEndX[2] = mStartY[2] = mEndY[2] = 0.0f;
        }
    }

    /**
     * Returns RESULT_CANCELED without sending anything to the camera.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // From API 18 the size comes from Display.getSize, and on older versions from
        // DisplayMetrics. Both give the width in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            width = outMetrics.widthPixels;
        }
        // Fixes the buffer at width by width times 0.5625, truncated, so pixel coordinates match
        // the grid ratios used when converting.
        holder.setFixedSize((int)width, (int)(width*0.5625));

        // Converts grid units to pixels, for example X 160 with width 1080 gives 540. The flag
        // check makes this loop run only on the first surfaceCreated.
        for(int i=0;i<3 && !mScaledToPixels;i++) {
            mStartX[i] = (mStartX[i] / 320.f) * width;
            mEndX[i] = (mEndX[i] / 320.f) * width;
            mStartY[i] = (mStartY[i] / 240.f) * (width * 0.5625f);
            mEndY[i] = (mEndY[i] / 240.f) * (width * 0.5625f);
        }
        mScaledToPixels = true;
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // The frame is stretched to the size of the render activity's surface view, and a gray
            // fill is used when there is no image.
            Rect r = new Rect(0, 0, client.getRenderActivity().mSurfaceView.getWidth(), client.getRenderActivity().mSurfaceView.getHeight());
            Bitmap bitmap = client.getRenderActivity().gridImage;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, r, new Paint());
            } else {
                canvas.drawColor(Color.GRAY);
            }
            drawRect(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Draws all three areas in translucent color (alpha 100 of 255): red for 0, blue for 1 and
     * green for 2. The area at currentIndex is drawn last so it sits on top.
     */
    private void drawRect(Canvas canvas){
        Paint p = new Paint();
        switch(currentIndex) {
            case 0:
                p.setColor(Color.BLUE); p.setAlpha(100);
                canvas.drawRect(mStartX[1], mStartY[1], mEndX[1], mEndY[1], p);
                p.setColor(Color.GREEN); p.setAlpha(100);
                canvas.drawRect(mStartX[2], mStartY[2], mEndX[2], mEndY[2], p);
                p.setColor(Color.RED); p.setAlpha(100);
                canvas.drawRect(mStartX[0], mStartY[0], mEndX[0], mEndY[0], p);
                break;
            case 1:
                p.setColor(Color.RED); p.setAlpha(100);
                canvas.drawRect(mStartX[0], mStartY[0], mEndX[0], mEndY[0], p);
                p.setColor(Color.GREEN); p.setAlpha(100);
                canvas.drawRect(mStartX[2], mStartY[2], mEndX[2], mEndY[2], p);
                p.setColor(Color.BLUE); p.setAlpha(100);
                canvas.drawRect(mStartX[1], mStartY[1], mEndX[1], mEndY[1], p);
                break;
            case 2:
                p.setColor(Color.RED); p.setAlpha(100);
                canvas.drawRect(mStartX[0], mStartY[0], mEndX[0], mEndY[0], p);
                p.setColor(Color.BLUE); p.setAlpha(100);
                canvas.drawRect(mStartX[1], mStartY[1], mEndX[1], mEndY[1], p);
                p.setColor(Color.GREEN); p.setAlpha(100);
                canvas.drawRect(mStartX[2], mStartY[2], mEndX[2], mEndY[2], p);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // ACTION_DOWN has no break and falls into ACTION_MOVE. A press therefore sets both start
        // and end, giving an empty area until the finger moves.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX[currentIndex] = (int) x;
                mStartY[currentIndex] = (int) y;
            case MotionEvent.ACTION_MOVE:
                // Only the end point is clamped to the view bounds, and it is truncated to whole
                // pixels like the start point.
                mEndX[currentIndex] = x < 0 ? 0 : (x > mSurfaceView.getWidth() ? mSurfaceView.getWidth() : (int) x);
                mEndY[currentIndex] = y < 0 ? 0 : (y > mSurfaceView.getHeight() ? mSurfaceView.getHeight() : (int) y);
                // Each move repaints everything on the surface: the background frame first, then
                // all rectangles.
                Canvas canvas = mSurfaceView.getHolder().lockCanvas();
                if (canvas != null) {
                    Rect r = new Rect(0, 0, client.getRenderActivity().mSurfaceView.getWidth(), client.getRenderActivity().mSurfaceView.getHeight());
                    Bitmap bitmap = client.getRenderActivity().gridImage;
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, r, new Paint());
                    } else {
                        canvas.drawColor(Color.GRAY);
                    }
                    drawRect(canvas);
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
                v.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true consumes ACTION_DOWN, which is what lets the following move events reach
        // this listener.
        return true;
    }
}
