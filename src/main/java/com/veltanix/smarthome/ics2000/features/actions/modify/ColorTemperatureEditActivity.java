/*
 * Lets the user pick a color temperature for a light or light group and returns the chosen action.
 * The action is read from saved state or intent extras, and its entity decides which temperature
 * control component is used. A color picker fragment previews the action's current color; each
 * temperature touch replaces the stored action with the component's setColor result. Done returns
 * the latest action, or goes back when there is none.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.ics2000.features.actions.Actions;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlCallback;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorPickerTemperatureFragment;
import com.veltanix.smarthome.views.CustomActionBar;

public class ColorTemperatureEditActivity extends TraceableActivity
        implements ColorControlCallback, CustomActionBar.ActionBarListener {
    private ColorTemperatureControlComponent temperatureControlComponent;
    private Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // Saved state wins over the launch extras, so the latest picked action survives
        // recreation.
        Bundle extras = savedInstanceState;
        if (savedInstanceState == null)
            extras = getIntent().getExtras();

        action = (Action) (extras == null ? null : extras.getSerializable("action"));
        // Only ZigbeeLight and ZigbeeLightGroup entities get a component; for any other entity, or
        // a missing action, it stays null and temperature touches are ignored.
        Entity entity = action == null ? null : action.entity;
        if (entity instanceof ZigbeeLight) {
            temperatureControlComponent = new ZigbeeLight.ColorTemperatureControlComponentImpl((ZigbeeLight) entity);
        } else if (entity instanceof ZigbeeLightGroup) {
            temperatureControlComponent = new ZigbeeLightGroup.ColorTemperatureControlComponentImpl((ZigbeeLightGroup) entity);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The fragment manager restores the fragment after recreation, so looking it up by
        // container id avoids adding a second copy.
        ColorPickerTemperatureFragment fragment = (ColorPickerTemperatureFragment) fm.findFragmentById(R.id.content);
        if (fragment == null) {
            // The preview starts from the color of the action as received.
            fragment = ColorPickerTemperatureFragment.newInstanceWithColorPreview(Actions.colorOf(action));
            fm.beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After touches this is the last picked action, not the original one, so recreation keeps
        // the user's choice.
        outState.putSerializable("action", action);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDonePressed() {
        // Without an action there is nothing to return, so the screen goes back without a result.
        if (action == null) {
            onBackPressed();
        } else {
            // The launching intent is reused, so its other extras are returned alongside the new
            // action.
            Intent data = getIntent();
            data.putExtra("action", action);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void onRgbColorTouched(float x, float y, int transitionTime) {}

    @Override
    public final void onTemperatureColorTouched(float kelvin) {
        // Each touch overwrites the action, so the last touch before done wins.
        if (temperatureControlComponent != null)
            action = temperatureControlComponent.setColor(kelvin);
    }

    @Override
    public final void onEditPressed() {}

    @Override
    public final void onAddPressed() {}

    @Override
    public final void onWarningPressed() {}
}
