/*
 * Shows household energy readings as a live value, today's total and yesterday's total, each with
 * a digital-font number and a SegmentView bar. Tapping anywhere on the screen switches between kWh
 * and money. updateScreen reads the shared static Home.meterValues array and the electricity rate,
 * and both onCreate and updateMeter call it. Between onResume and onPause the activity is
 * registered as Home.energyActivity and as a gateway listener, and it asks for fresh meter data on
 * each resume. Gateway state changes are moved to the UI thread to refresh the remote and at-home
 * icons on the status bar.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.utils.Locales;
import com.veltanix.smarthome.commons.utils.Toasts;
import com.veltanix.smarthome.ics1000.controllers.ICS1000StateListener;
import com.veltanix.smarthome.ics1000.controllers.State;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.views.SegmentView;
import com.veltanix.smarthome.ics1000.views.StatusBar;

import java.util.Locale;
import java.util.Timer;

// Energy activity

public class EnergyActivity extends TraceableActivity implements ICS1000StateListener {

    public final boolean test = false;                                  // switch on test mode

    private static EnergyActivity activity = null;
    private LinearLayout today_lyt, yesterday_lyt, kw_lyt;
    private TextView today_lbl, yesterday_lbl, kw_lbl;
    private TextView today1_txt, today2_txt, yesterday1_txt, yesterday2_txt, kw1_txt, kw2_txt;
    private StatusBar statusBar;

    Timer timer;
    private AsyncTask<String, Void, Void> getMeterWeb;

    private final float maxCurrent = 3000;                          // full-scale live reading (3kW)
    private boolean showKwh = true;                                 // display kWh
    private float maxPence, maxToday;
    float rate;

    SegmentView kw_svw, today_svw, yesterday_svw;

    /**
     * Returns null until onCreate has finished, and again once this instance is destroyed.
     */
    public static EnergyActivity getInstance(){
        return activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_view);

        TextView txt = (TextView)findViewById(R.id.screen_title);
        txt.setText(String.format("%s %s", getString(R.string.energy), getString(R.string.consumption)));

        ImageButton bt = (ImageButton)findViewById(R.id.back_button);
        bt.setVisibility(View.INVISIBLE);
        bt = (ImageButton)findViewById(R.id.action_button);
        bt.setVisibility(View.GONE);

        RelativeLayout lyt = (RelativeLayout) findViewById(R.id.energy_lyt);
        lyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // The toggle redraws from the meter values already held, so switching modes
                    // needs no new data from the gateway.
                    showKwh = !showKwh;
                    updateScreen();
                /* hide keyboard on tap of screen */

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /*
                 * Hides the soft keyboard - 0 indicates no additional flags are being passed with the request
                 */
                View focus = EnergyActivity.this.getWindow().getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, and then there is no window
                // token to hide the keyboard with.
                if (focus != null) {
                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }

            }


        });

        Typeface tf = Typeface.createFromAsset(getAssets(), "digital.ttf");

        // The layout ids do not follow the field names: today_lyt is bound to perhour_lyt and
        // yesterday_lyt to today_lyt.
        kw_lyt = (LinearLayout) findViewById(R.id.disk1_lyt);
        today_lyt = (LinearLayout) findViewById(R.id.perhour_lyt);
        yesterday_lyt = (LinearLayout) findViewById(R.id.today_lyt);

        today1_txt = (TextView) findViewById(R.id.disk2_txt);
        yesterday1_txt = (TextView) findViewById(R.id.disk3_txt);
        today1_txt.setTypeface(tf);
        yesterday1_txt.setTypeface(tf);
        // These layouts start as GONE. The first updateScreen call makes them INVISIBLE, because
        // showKwh starts true, so they keep their space in the layout.
        kw_lyt.setVisibility(View.GONE);
        today_lyt.setVisibility(View.GONE);
        yesterday_lyt.setVisibility(View.GONE);

        kw_lbl = (TextView) findViewById(R.id.kw_lbl);
        today_lbl = (TextView) findViewById(R.id.perhour_lbl);
        yesterday_lbl = (TextView) findViewById(R.id.costtoday_lbl);

        kw1_txt = ((TextView) findViewById(R.id.kw_txt));
        kw1_txt.setTypeface(tf);
        kw2_txt = (TextView) findViewById(R.id.cph1_txt);
        kw2_txt.setTypeface(tf);
        today2_txt = (TextView) findViewById(R.id.perhour_txt);
        today2_txt.setTypeface(tf);


        // The symbol comes from the device's default locale, not from the home's settings, and the
        // same symbol goes on both the pence and the pound labels.
        String cs = Locales.getCurrencySymbol(Locale.getDefault());

        txt = (TextView)findViewById(R.id.pence_txt);
        txt.setText(cs);
        txt = (TextView)findViewById(R.id.pound_txt);
        txt.setText(cs);
        yesterday2_txt = (TextView) findViewById(R.id.costtoday_txt);
        yesterday2_txt.setTypeface(tf);

        kw_svw = (SegmentView) findViewById(R.id.segmentView1);
        today_svw = (SegmentView) findViewById(R.id.segmentView2);
        yesterday_svw = (SegmentView) findViewById(R.id.segmentView3);

        // onResume reads the rate again, so a rate changed while this screen was in the background
        // takes effect when the user comes back.
        rate = (float)ApplicationContext.getInstance().getLightwave().home.home.electricityRate;
        maxPence = rate * maxCurrent / 1000;
        maxToday = rate * 25;                                   // maximum cost per day

        statusBar = (StatusBar) findViewById(R.id.status_bar);
        RelativeLayout sb = (RelativeLayout) statusBar.findViewById(R.id.status_bg);
        // The screen background shows through the status bar.
        sb.setBackgroundColor(Color.TRANSPARENT);

        // The first draw uses whatever Home.meterValues already holds. Fresh values arrive only
        // after onResume has asked the gateway for them.
        updateScreen();

        Toasts.displayHelpMessage(this, R.string.energy_tap_to_change);

        // The instance is published last, so getInstance never returns an activity whose views are
        // still unbound.
        activity = this;

    }



    public final void updateScreen(){

        // Index 0 is the live reading and indexes 2 and 3 are today and yesterday; index 1 is not
        // read here. For example, 1500 gives 1.5 kWh, a cost of 22.5 at a rate of 15, and half of
        // the 3000 full scale on the bar.
        float kwh = ((float) Home.meterValues[0]) / 1000;
        float pence = kwh * rate;
        float livePerc = ((float) Home.meterValues[0]) / maxCurrent;
        // The bar is capped at full, so a reading of 4500 still shows a fraction of 1.
        if (livePerc > 1) livePerc = 1;

        float todayKWh = ((float) Home.meterValues[2]) / 1000;
        float todayPence = todayKWh * rate;
        // maxToday is the cost of 25 kWh, so with a rate of 15 a day costing 187.5 fills half the
        // bar. A rate of zero leaves the bar empty.
        float todayPerc = maxToday != 0 ? todayPence / maxToday : 0;
        if (todayPerc > 1) todayPerc = 1;

        float yestKWh = ((float) Home.meterValues[3]) / 1000;
        float yestPence = yestKWh * rate;
        float yestPerc = maxToday != 0 ? yestPence / maxToday : 0;
        if (yestPerc > 1) yestPerc = 1;

        // showKwh being true shows the kWh readings, and false shows the money values, so the
        // screen opens in kWh mode.
        if (showKwh) {
            kw1_txt.setVisibility(View.VISIBLE);
            today1_txt.setVisibility(View.VISIBLE);
            yesterday1_txt.setVisibility(View.VISIBLE);
            kw_lyt.setVisibility(View.INVISIBLE);
            today_lyt.setVisibility(View.INVISIBLE);
            yesterday_lyt.setVisibility(View.INVISIBLE);
            kw_lbl.setText(R.string.kwh);
            today_lbl.setText(R.string.kwh_used_today);
            yesterday_lbl.setText(R.string.kwh_used_yesterday);
            if (kw1_txt != null) kw1_txt.setText(String.format("%4.2f", kwh));
            if (today1_txt != null) today1_txt.setText(String.format("%3.2f",todayKWh));
            if (yesterday1_txt != null) yesterday1_txt.setText(String.format("%3.2f",yestKWh));
        }else{
            kw1_txt.setVisibility(View.INVISIBLE);
            today1_txt.setVisibility(View.INVISIBLE);
            yesterday1_txt.setVisibility(View.INVISIBLE);
            kw_lyt.setVisibility(View.VISIBLE);
            today_lyt.setVisibility(View.VISIBLE);
            yesterday_lyt.setVisibility(View.VISIBLE);
            kw_lbl.setText(R.string.cost_per_hour);
            today_lbl.setText(R.string.costs_today);
            yesterday_lbl.setText(R.string.costs_yesterday);
            // The live cost is shown in minor units with one decimal, while the daily totals below
            // are divided by 100. At a rate of 15, 12 kWh gives 180, which is shown as 1.80.
            if (kw2_txt != null) kw2_txt.setText(String.format("%4.1f", pence));
            if (today2_txt != null) today2_txt.setText(String.format("%3.2f",todayPence/100));
            if (yesterday2_txt != null) yesterday2_txt.setText(String.format("%3.2f",yestPence/100));
        }

        // The bars are set in both modes, so they always follow the readings, not the money
        // values.
        if (kw_svw != null) kw_svw.setValue(livePerc);
        if (today_svw != null) today_svw.setValue(todayPerc);
        if (yesterday_svw != null) yesterday_svw.setValue(yestPerc);

    }

    /**
     * Stores the parsed command in the shared Home values before redrawing. updateScreen changes
     * views, so callers must be on the UI thread.
     */
    public final void updateMeter(String cmd){
        Home.setMeterValues(cmd, false);
        updateScreen();
    }



    @Override
    public void onResume()
    {
        super.onResume();

        // Home reaches this activity through this field only while the screen is in the
        // foreground; onPause clears it.
        Home.energyActivity = this;
        rate = (float)ApplicationContext.getInstance().getLightwave().home.home.electricityRate;
        maxPence = rate * maxCurrent / 1000;
        maxToday = rate * 25;                                   // maximum cost per day

        // Meter data is requested on every resume, and the listener is added afterwards.
        // removeListener in onPause balances the add.
        ApplicationContext.getInstance().getLightwave().gateway.getMessageTransmitter().getMeterData();
        ApplicationContext.getInstance().getLightwave().gateway.addListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Home.energyActivity = null;

        if(timer != null){
            timer.cancel();
        }
        timer = null;
        if(getMeterWeb != null) getMeterWeb.cancel(true);
        getMeterWeb = null;

        ApplicationContext.getInstance().getLightwave().gateway.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is cleared only if it still points to this instance, so a newer EnergyActivity
        // that has already set it is not wiped.
        if (activity == this) activity = null;

        // This repeats the onPause cleanup, so nothing is left running even if onPause did not
        // clear these fields.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if(getMeterWeb != null) getMeterWeb.cancel(true);
        getMeterWeb = null;
    }


    @Override
    public void stateChanged(final State state) {
        // Listener callbacks may come from a non-UI thread, so the status bar is updated through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any state other than LOCAL is shown as a remote connection.
                statusBar.updateRemoteUI(state != State.LOCAL);
                // The phone counts as at home when the SSID of its current Wi-Fi network matches
                // the SSID name stored for the home.
                boolean athome = Home.getCurrentSSID().equals(ApplicationContext.getInstance().getLightwave().home.getSSIDName());
                statusBar.updateHomeUI(athome);
            }
        });
    }

}
