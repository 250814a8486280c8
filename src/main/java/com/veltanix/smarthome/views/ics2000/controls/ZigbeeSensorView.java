/*
 * Renders a Zigbee sensor card from the latest sensor that EventBus delivers on the main thread:
 * name, icon, offline label, one alarm icon, optional temperature and humidity readings, trouble
 * and tamper markers, and a battery gauge. The leakage and smoke handlers only cast and forward to
 * the general ZigbeeSensor handler, so those types are drawn by the same code. The battery gauge
 * sets the level of a ClipDrawable, taken once from the icon's layer list in the constructor, and
 * tints it by charge. The refresh buttons only forward clicks to listeners supplied by the host.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.devices.IBatterySensor;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLeakageSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSmokeSensor;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.ViewUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ZigbeeSensorView extends RelativeLayout {

    private ImageView iconImage;
    private TextView stateTextView;
    private TextView titleTextView;
    private TextView temperatureTextView;
    private TextView humidityTextView;
    private ImageView alarm1ImageView;
    private ImageView tamper;
    private ImageView batteryLifeImageView;
    private ImageView trouble;
    /**
     * Clip layer of the battery icon, cached once and given a new level and tint on each battery
     * update.
     */
    private ClipDrawable batteryLifeDrawable;
    private LinearLayout controlLayout;
    private LinearLayout temperatureLayout;
    private LinearLayout humidityLayout;
    private ImageButton refreshButton;
    private ImageButton refreshHumidityButton;

    public ZigbeeSensorView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.multi_purpose_sensor_view, this);

        iconImage = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        stateTextView = (TextView) findViewById(R.id.state);
        temperatureTextView = (TextView) findViewById(R.id.temperature_value);
        humidityTextView = (TextView) findViewById(R.id.humidity_value);
        alarm1ImageView = (ImageView) findViewById(R.id.alarm1);
        tamper = (ImageView) findViewById(R.id.tamper);
        batteryLifeImageView = (ImageView) findViewById(R.id.battery_icon);
        trouble = (ImageView) findViewById(R.id.trouble);
        refreshButton = (ImageButton) findViewById(R.id.temperature_refresh_button);
        refreshHumidityButton = (ImageButton) findViewById(R.id.humidity_refresh_button);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        temperatureLayout = (LinearLayout) findViewById(R.id.control_layout1);
        humidityLayout = (LinearLayout) findViewById(R.id.control_layout2);
        // The battery icon's drawable must be a LayerDrawable whose first layer is a ClipDrawable;
        // otherwise these casts throw when the view is built.
        LayerDrawable batteryLifeLayers = (LayerDrawable) batteryLifeImageView.getDrawable();
        batteryLifeDrawable = (ClipDrawable) batteryLifeLayers.getDrawable(0);
    }

    public void setRefreshTemperatureAction(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setRefreshHumidityAction(View.OnClickListener listener) {
        refreshHumidityButton.setOnClickListener(listener);
    }

    /**
     * Sticky subscriptions: the latest posted sensor of each type is delivered as soon as this
     * view is registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ZigbeeLeakageSensor sensor) {
        this.onEventMainThread((ZigbeeSensor) sensor);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ZigbeeSmokeSensor sensor) {
        this.onEventMainThread((ZigbeeSensor) sensor);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ZigbeeSensor sensor) {
        iconImage.setImageResource(sensor.getIcon());
        titleTextView.setText(sensor.getName());
        stateTextView.setVisibility(sensor.isOffline() ? VISIBLE : GONE);
        // Only the first matching component in this order drives the alarm icon: a contact sensor
        // keeps it visible and switches between the open and closed images, while motion, water
        // and smoke show their image only while detection is true.
        if (sensor.has(IContactSensorComponent.class)) {
            IContactSensorComponent contactSensor = sensor.get(IContactSensorComponent.class);
            alarm1ImageView.setVisibility(VISIBLE);
            alarm1ImageView.setImageResource(contactSensor.isOpen().isTrue() ? R.drawable.device_door_open : R.drawable.device_door_closed);
        } else if (sensor.has(IMotionSensorComponent.class)) {
            IMotionSensorComponent motionSensor = sensor.get(IMotionSensorComponent.class);
            alarm1ImageView.setVisibility(motionSensor.isMotionDetected().isTrue() ? VISIBLE : GONE);
            alarm1ImageView.setImageResource(R.drawable.device_motion_detected);
        } else if (sensor.has(WaterSensor.class)) {
            WaterSensor waterSensor = sensor.get(WaterSensor.class);
            alarm1ImageView.setVisibility(waterSensor.isWaterDetected().isTrue() ? VISIBLE : GONE);
            alarm1ImageView.setImageResource(R.drawable.device_water_detected);
        } else if (sensor.has(SmokeSensor.class)) {
            SmokeSensor smokeSensor = sensor.get(SmokeSensor.class);
            alarm1ImageView.setVisibility(smokeSensor.isSmokeDetected().isTrue() ? VISIBLE : GONE);
            alarm1ImageView.setImageResource(R.drawable.device_fire_detected);
        } else {
            alarm1ImageView.setVisibility(GONE);
        }

        // Humidity starts hidden on every call and is shown only in developer mode, for sensors
        // with a thermometer, a humidity component and a non-zero reading, so 45.5 is shown as
        // 45.50%.
        humidityLayout.setVisibility(GONE);
        // Temperature is shown only in developer mode; a null reading shows the unknown string,
        // otherwise two decimals, so 21.456 becomes 21.46.
        if (Debugging.isDeveloper() && sensor.has(Thermometer.class)) {
            Thermometer thermometer = sensor.get(Thermometer.class);
            Float temperatureValue = thermometer.getTemperature();

            IHumiditySensor humidityComponent = sensor.get(IHumiditySensor.class);
            if (humidityComponent != null) {
                Float humidityValue = humidityComponent.getHumidity();
                if (humidityValue != 0) {
                    humidityLayout.setVisibility(VISIBLE);
                    humidityTextView.setText(String.format(Locale.US, "%.2f%%", humidityValue));
                }
            }

            controlLayout.setVisibility(VISIBLE);
            temperatureTextView.setText(temperatureValue == null ? getContext().getString(R.string.unknown) : String.format(Locale.US, "%.2f", temperatureValue));
            temperatureLayout.setVisibility(VISIBLE);
        } else {
            temperatureLayout.setVisibility(GONE);
        }

        // The comparison is called on the constant, so a missing state value hides the marker
        // instead of throwing.
        trouble.setVisibility(ZigbeeSensor.VALUE_ACTIVATED.equals(sensor.getState(0x09)) ? VISIBLE : GONE);

        // The tamper mark is shown only in developer mode, and only when the sensor has a tamper
        // switch reporting the tampered state.
        tamper.setVisibility((Debugging.isDeveloper() && sensor.has(TamperSwitch.class) && sensor.get(TamperSwitch.class).isTamperedState()) ? VISIBLE : GONE);

        if (sensor.has(IBatterySensor.class)) {
            Float batteryLifeValue = sensor.get(IBatterySensor.class).getBatteryLife();
            // Smallest level shown for a nearly empty battery, scaled by the display density
            // through ViewUtils.getPixels.
            float minBatteryLife = 5f / ViewUtils.getPixels(20f, getContext());
            boolean isUnknownLevel = batteryLifeValue == null;
            if (isUnknownLevel) { // Display nothing on the sensor when its battery life is unknown, only grey out
                batteryLifeValue = 0f;
            } else if (batteryLifeValue > 0 && batteryLifeValue < minBatteryLife) { // Display at least a minimal level when there is barely any battery left
                batteryLifeValue = minBatteryLife;
            } else if (batteryLifeValue == 0) { // Do not grey out sensors with a battery over 0 percent, but do when it is 0%
                isUnknownLevel = true;
            }
            // Clip level of the battery drawable, 0 shows nothing
            int level = isUnknownLevel ? 0 : (int) (batteryLifeValue * 20f / 30f * 10000f + 1333.3334f);

            // The level computed above maps the value linearly onto the ClipDrawable's 0 to 10000
            // range with an offset: 0.5 gives 0.5 × 20 / 30 × 10000 + 1333.33 ≈ 4666, and 1.0
            // gives 8000, so even a full battery stays below the maximum level.
            batteryLifeDrawable.setLevel(level);
            // Unknown or zero charge dims the whole icon to a quarter of full opacity.
            batteryLifeImageView.setAlpha(isUnknownLevel ? 0.25f : 1f);
            // Tint bands by value: zero or below is grey, up to 0.15 red, up to 0.35 orange and
            // green above that, so 0.2 is orange and a tiny value raised to the minimum is red.
            int color = batteryLifeValue <= 0 ? ContextCompat.getColor(getContext(), R.color.GreyDark)
                    : batteryLifeValue <= 0.15f ? ContextCompat.getColor(getContext(), R.color.RedCinnabarDark)
                    : batteryLifeValue <= 0.35f ? ContextCompat.getColor(getContext(), R.color.OrangeFireBush)
                    : ContextCompat.getColor(getContext(), R.color.GreenMalachite);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            DrawableCompat.setTint(batteryLifeDrawable.mutate(), color);
        }
    }
}
