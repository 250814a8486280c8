/*
 * Lets the user change the color of the entity in a serialized action using a color picker
 * fragment, for Zigbee lights and Zigbee light groups. The action comes from saved state or from
 * the intent extras, and color and color-temperature components are built around its entity. The
 * picker starts at the action's current color, and each touch replaces the action with one built
 * by the matching component. Done returns the latest action in the launching intent with
 * RESULT_OK, or behaves like Back when there is no action.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.ics2000.features.actions.Actions;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlCallback;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorPickerFragment;
import com.veltanix.smarthome.views.CustomActionBar;

public class ColorEditActivity extends TraceableActivity implements ColorControlCallback, CustomActionBar.ActionBarListener {

    /**
     * The action being edited; touches replace it, and it is saved across recreation under the
     * "action" key.
     */
    private Action action;
    private ColorControlComponent colorControlComponent;
    private ColorTemperatureControlComponent temperatureControlComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // Saved state comes first so that colors picked before recreation are not lost to the
        // intent's original action.
        if (savedInstanceState != null) {
            action = (Action) savedInstanceState.getSerializable("action");
        } else {
            final Bundle extras = getIntent().getExtras();
            action = extras == null ? null : (Action) extras.getSerializable("action");
        }

        Entity entity = action == null ? null : action.entity;
        // Both components are null for any other entity type or a missing action, and touches are
        // then ignored.
        colorControlComponent = entity instanceof ZigbeeLight ? (new ZigbeeLight.ColorControlComponentImpl((ZigbeeLight) entity))
                : entity instanceof ZigbeeLightGroup ? new ZigbeeLightGroup.ColorControlComponentImpl((ZigbeeLightGroup) entity) : null;

        temperatureControlComponent = entity instanceof ZigbeeLight ? (new ZigbeeLight.ColorTemperatureControlComponentImpl((ZigbeeLight) entity))
                : entity instanceof ZigbeeLightGroup ? new ZigbeeLightGroup.ColorTemperatureControlComponentImpl((ZigbeeLightGroup) entity) : null;

        int color = Actions.colorOf(action);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the picker, so it is added
        // only when absent, avoiding a second copy.
        ColorPickerFragment pickerFragment = (ColorPickerFragment) fragmentManager.findFragmentById(R.id.content);

        if (pickerFragment == null) {
            pickerFragment = ColorPickerFragment.newInstanceWithColorPreview(color, false);
            fragmentManager.beginTransaction().add(R.id.content, pickerFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("action", action);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRgbColorTouched(float h, float s, int transitionTime) {
        if (colorControlComponent != null) {
            // Hue and saturation come from the picker with value fixed at 1.0, converted HSV to
            // RGB to Yxy for the component; the transition time is not used.
            action = colorControlComponent.setColor(Colors.convertRgbToYxy(new Hsv(h, s, 1.0f).toRgb()));
        }
    }

    @Override
    public void onTemperatureColorTouched(float color) {
        if (temperatureControlComponent != null) {
            action = temperatureControlComponent.setColor(color);
        }
    }

    @Override
    public void onDonePressed() {
        if (action == null) {
            onBackPressed();
            return;
        }
        final Intent intent = getIntent();
        // Reuses the launching intent, so its other extras are returned together with the edited
        // action.
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }
}
