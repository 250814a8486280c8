/*
 * Shows a status strip with two icons: one for remote connectivity and one for whether the phone
 * is on the home Wi-Fi network configured in the controller. The constructor inflates the layout,
 * fetches the controller from the application context and sets the starting icons from the stored
 * SSID and the gateway's switch flag. updateRemoteUI and updateHomeUI each store a flag and
 * reschedule one shared runnable 100 ms later. A burst of calls therefore ends in a single redraw
 * that reads the latest value of both flags.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.models.Home;

public class StatusBar extends LinearLayout
{
    /**
     * Last value passed to updateRemoteUI; only the delayed runnable reads it.
     */
    private boolean remote;
    /**
     * Last value passed to updateHomeUI; the runnable may overwrite it with false when the current
     * SSID no longer matches the configured one.
     */
    private boolean home;

    private ImageView remote_img;
    private ImageView home_img;

    /**
     * Remote state the icon currently shows. It starts true, so a first update of false redraws
     * the icon, while a first update of true keeps the constructor's image.
     */
    private boolean remote_ui = true;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the runnable runs on
     * that thread.
     */
    private final Handler updateUI_hdlr = new Handler();

    private final Runnable updateUI_rn = new Runnable() {
        public final void run() {
            if (remote_img != null) {
                // Sets the image only when the shown state differs from the requested one.
                if (remote_ui != remote) {
                    remote_ui = remote;

                    if (remote) {
                        remote_img.setImageResource(R.drawable.icon_wifi0002);
                    }
                    else {
                        remote_img.setImageResource(R.drawable.icon_wifi);
                    }
                }
            }

            if (home_img != null) {
                if (home) {
                    // A true flag is checked again against the device's current SSID; a false flag
                    // stays false, so a later updateHomeUI(true) is needed to show the home icon
                    // again.
                    home = Home.getCurrentSSID().equals(controller.home.getSSIDName());
                }

                if (home) {
                    home_img.setImageResource(R.drawable.icon_wifi_home);
                }
                else {
                    home_img.setImageResource(R.drawable.icon_home2);
                }
             }

            // Visibility depends only on whether an SSID is configured, not on the home flag.
            if (TextUtils.isEmpty(controller.home.getSSIDName())) {
                home_img.setVisibility(View.INVISIBLE);
            }
            else {
                home_img.setVisibility(View.VISIBLE);
            }
        }
    };

    private LightwaveRFController controller;

    public StatusBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor all setup is skipped, so the bar renders empty there.
        if (isInEditMode()) {
            return;
        }

        controller = ((ApplicationContext)(getContext().getApplicationContext())).getLightwave();

        // Inflating into this view lets the findViewById calls below find the layout's children.
        inflate(context, R.layout.status_bar, StatusBar.this);

        remote_img = (ImageView)findViewById(R.id.remote);
        home_img = (ImageView)findViewById(R.id.home);

        // Hide home icon if no SSID is configured
        home_img.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(controller.home.getSSIDName())) {
            home_img.setVisibility(View.INVISIBLE);
        }

        // Sets only the starting home icon; when there is no match, the layout's default image
        // stays.
        if ((controller.home.getSSIDName() != null) &&
            (Home.getCurrentSSID().equals(controller.home.getSSIDName()))) {
            home_img.setImageResource(R.drawable.icon_wifi_home);
        }

        if (controller.gateway.switchAvailable) {
            remote_img.setImageResource(R.drawable.icon_wifi);
        }
    }

    public final void updateRemoteUI(boolean r)
    {
        remote = r;

        // Cancelling first keeps one pending run. For example, updateRemoteUI(true) followed 50 ms
        // later by updateHomeUI(true) gives one redraw about 100 ms after the second call, and
        // that redraw sees both flags.
        updateUI_hdlr.removeCallbacks(updateUI_rn);
        updateUI_hdlr.postDelayed(updateUI_rn, 100);
    }

    public final void updateHomeUI(boolean h)
    {
        home = h;

        updateUI_hdlr.removeCallbacks(updateUI_rn);
        updateUI_hdlr.postDelayed(updateUI_rn, 100);

    }


}
