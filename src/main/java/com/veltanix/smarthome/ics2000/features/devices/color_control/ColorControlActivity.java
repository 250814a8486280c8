/*
 * Turns color picks and effect requests into device actions for one light and tracks the states it
 * expects the light to reach. Each color or effect start is sent together with a turn-on action
 * through ColorControllerWithCooldown, and the index and value of each action are written into
 * expectedStates, a copy of the entity's states made in onEntityAvailable. Pressing back returns
 * those expected states as the activity result; a failed control merges the entity's real states
 * back in and may show an error dialog. Touch dispatch marks a finger lift so the controller can
 * treat that command as forced.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;
import com.veltanix.smarthome.ics2000.features.devices.ControlEntityTask;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopEffect;
import com.veltanix.smarthome.ics2000.features.effects.DiscoEffect;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ColorControlActivity extends AbstractColorControlActivity implements ControlEntityTask.Callback {
    /**
     * Its isControlAllowed gates each color command, and dispatchTouchEvent sets its forcedControl
     * for every touch event.
     */
    private ColorControllerWithCooldown controller = new ColorControllerWithCooldown();
    private Entity entity;
    /**
     * A TreeMap copy keyed by state index, so predictions written here leave entity.states
     * unchanged.
     */
    private Map<Integer, Long> expectedStates;
    private AlertDialog errorDialog;

    /**
     * Every color and effect extra is computed from the light's current state through IntentArgs;
     * EXTRA_SHOW_REMOTE_ICON makes the base class observe the gateway.
     */
    public static Intent newIntent(Context context, ZigbeeLight light) {
        Intent intent = new Intent(context, ColorControlActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
        intent.putExtra(Extras.EXTRA_ENTITY_ID, light.id);
        intent.putExtra("EXTRA_SHOW_REMOTE_ICON", true);
        intent.putExtra("EXTRA_SELECTED_PAGE", IntentArgs.getSelectedPage(light));
        intent.putExtra("EXTRA_IS_COLOR_TEMPERATURE", IntentArgs.isTemperatureColor(light));
        intent.putExtra("EXTRA_COLOR_TEMPERATURE", IntentArgs.getTemperatureColor(light));
        intent.putExtra("EXTRA_COLOR_XY", IntentArgs.getXyColor(light));
        intent.putExtra("EXTRA_COLOR_HSV", IntentArgs.getHsvColor(light));
        intent.putExtra("EXTRA_EFFECT", IntentArgs.getEffect(light));
        return intent;
    }


    @Override
    public final void onEntityAvailable(Entity entity) {
        this.entity = entity;
        expectedStates = new TreeMap<>(entity.states);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set before the event reaches the picker views, so the callback raised by the same event
        // sees true only on ACTION_UP.
        controller.forcedControl = ev.getAction() == MotionEvent.ACTION_UP;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The result is set only when an entity was loaded.
        if (entity != null) {
            Intent intent = new Intent();
            intent.putExtra(Extras.EXTRA_ENTITY_ID, entity.id);
            intent.putExtra(Extras.EXTRA_STATES, (Serializable) expectedStates);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    public final void onControlSuccess() {
    }

    @Override
    public final void onControlFailed(int errorcode) {
        // Overwrites predictions with the entity's reported values for every index it has.
        expectedStates.putAll(entity.states);
        // The dialog is skipped while finishing, after state is saved, while one is already
        // showing, or for error code -2.
        if (!isFinishing() &&
                !getSupportFragmentManager().isStateSaved() &&
                (errorDialog == null || !errorDialog.isShowing()) &&
                errorcode != -2) {
            errorDialog = new ErrorHandler(this).buildDialog(errorcode)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public final void onColorTouched(Yxy color) {
        // Does nothing while the cooldown disallows control or the entity lacks a
        // ColorControlComponent.
        if (controller.isControlAllowed() && entity.has(ColorControlComponent.class)) {
            Action colorAction = entity
                    .get(ColorControlComponent.class)
                    .setColor(color);

            Action powerOnAction = newTurnOnAction(entity);

            controller.turnOnAndControlColor(entity, powerOnAction, colorAction, this);
            expectedStates.put(powerOnAction.index, powerOnAction.value);
            expectedStates.put(colorAction.index, colorAction.value);
            // Key 10 records the index of the color state just written; for example, a
            // colorAction.index of 5 stores 10 mapped to 5.
            expectedStates.put(10, (long) colorAction.index);
        }
    }

    @Override
    public final void onColorTouched(Hsv color, int transitionTime) {
        if (controller.isControlAllowed() && entity.has(ColorControlComponent.class)) {
            Action colorAction = entity
                    .get(ColorControlComponent.class)
                    .setColor(color);

            Action powerOnAction = newTurnOnAction(entity);

            controller.turnOnAndControlColor(entity, powerOnAction, colorAction, this);
            expectedStates.put(powerOnAction.index, powerOnAction.value);
            expectedStates.put(colorAction.index, colorAction.value);
            expectedStates.put(10, (long) colorAction.index);
        }
    }

    @Override
    public final void onColorTouched(float colorTemperature) {
        // The temperature path requires a ColorTemperatureControlComponent instead of a
        // ColorControlComponent.
        if (controller.isControlAllowed() && entity.has(ColorTemperatureControlComponent.class)) {
            ColorTemperatureControlComponent temperatureControl = entity
                    .get(ColorTemperatureControlComponent.class);
            Action action = temperatureControl.setColor(colorTemperature);
            Action powerOnAction = newTurnOnAction(entity);

            controller.turnOnAndControlColor(entity, powerOnAction, action, this);
            expectedStates.put(powerOnAction.index, powerOnAction.value);
            expectedStates.put(action.index, action.value);
            expectedStates.put(10, (long) action.index);
        }
    }

    /**
     * Precondition: the entity has a SwitchComponent, since each color or effect start calls this.
     */
    private static Action newTurnOnAction(Entity entity) {
        return entity.get(SwitchComponent.class).turnOn();
    }

    @Override
    public final void run(DiscoEffect effect) {
        if (entity.has(ColorEffects.class)) {
            // Playing sends turn-on plus a start action with the effect's duration and a reversed
            // direction; stopped sends only the stop action, without turn-on; any other state
            // sends nothing.
            if (effect.isPlaying()) {
                Action turnOn = newTurnOnAction(entity);
                Action startEffect = entity.get(ColorEffects.class).startDiscoEffect(effect.duration, ColorEffectValue.Direction.REVERSED);
                controller.turnOnAndControl(entity, turnOn, startEffect, this);
                expectedStates.put(turnOn.index, turnOn.value);
                expectedStates.put(startEffect.index, startEffect.value);
            } else if(effect.isStopped()) {
                Action stopEffect = entity.get(ColorEffects.class).stopDiscoEffect();
                controller.control(entity, stopEffect, this);
                expectedStates.put(stopEffect.index, stopEffect.value);
            }
        }
    }

    @Override
    public final void run(ColorLoopEffect effect) {
        if (entity.has(ColorEffects.class)) {
            if (effect.isPlaying()) {
                Action turnOn = newTurnOnAction(entity);
                // Unlike disco, the color loop passes the effect's own direction and start hue.
                Action startEffect = entity.get(ColorEffects.class).startColorLoopEffect(effect.duration, effect.direction, effect.getHue());
                controller.turnOnAndControl(entity, turnOn, startEffect, this);
                expectedStates.put(turnOn.index, turnOn.value);
                expectedStates.put(startEffect.index, startEffect.value);
            } else if(effect.isStopped()) {
                Action stopEffect = entity.get(ColorEffects.class).stopColorLoopEffect();
                controller.control(entity, stopEffect, this);
                expectedStates.put(stopEffect.index, stopEffect.value);
            }
        }
    }
}
