/*
 * Gathers the actions for one entity from the user's latest color or effect choice and returns
 * them to the caller when the user backs out. newIntent packs the entity's current color state and
 * the page to open, and onEntityAvailable stores the entity. Each touch or effect handler then
 * replaces the pending list, so only the last choice counts. onBackPressed returns that list as an
 * ActionSequence, or cancels when it is empty.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Context;
import android.content.Intent;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopEffect;
import com.veltanix.smarthome.ics2000.features.effects.DiscoEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lets the user pick a color or effect for an entity and returns the resulting actions.
 */
public class ColorPickerActivity
        extends AbstractColorControlActivity {

    private Entity entity;
    /**
     * Stays empty when the entity lacks the component a handler needs, since each handler clears
     * it before adding.
     */
    private List<Action> actions = new ArrayList<>();

    public static Intent newIntent(Context context, Entity entity) {
        Intent intent = new Intent(context, ColorPickerActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
        intent.putExtra(Extras.EXTRA_ENTITY_ID, entity.id);
        // Opens HUE when the color pointer is HSV. Otherwise it opens XY when the pointer is XY or
        // the entity lacks state 11, and EFFECTS in any other case. For example, an entity without
        // a ColorPointer but with state 11 opens on EFFECTS.
        intent.putExtra("EXTRA_SELECTED_PAGE", entity.has(ColorPointer.class) && entity.get(ColorPointer.class).isHsv() ? Page.HUE : entity.has(ColorPointer.class) && entity.get(ColorPointer.class).isXy() || !entity.hasState(11) ? Page.XY : Page.EFFECTS);
        intent.putExtra("EXTRA_IS_COLOR_TEMPERATURE", IntentArgs.isTemperatureColor(entity));
        intent.putExtra("EXTRA_COLOR_TEMPERATURE", IntentArgs.getTemperatureColor(entity));
        intent.putExtra("EXTRA_COLOR_XY", IntentArgs.getXyColor(entity));
        intent.putExtra("EXTRA_COLOR_HSV", IntentArgs.getHsvColor(entity));
        intent.putExtra("EXTRA_EFFECT", IntentArgs.getEffect(entity));
        return intent;
    }

    @Override
    public final void onEntityAvailable(Entity entity) {
        this.entity = entity;
    }

    @Override
    public final void onColorTouched(Yxy yxy) {
        // Relies on onEntityAvailable having set entity beforehand.
        actions.clear();
        if (entity.has(ColorControlComponent.class)) {
            actions.add(entity.get(ColorControlComponent.class).setColor(yxy));
            // Each color handler appends a second action with code 10 after the color action:
            // value 5 here, 8 for HSV and 9 for color temperature.
            actions.add(new Action(entity, 10, 5L));
        }
    }

    @Override
    public final void onColorTouched(Hsv hsv, int transitionTime) {
        actions.clear();
        if (entity.has(ColorControlComponent.class)) {
            actions.add(entity.get(ColorControlComponent.class).setColor(hsv, transitionTime));
            actions.add(new Action(entity, 10, 8L));
        }
    }

    @Override
    public final void onColorTouched(float color) {
        actions.clear();
        if (entity.has(ColorTemperatureControlComponent.class)) {
            actions.add(entity.get(ColorTemperatureControlComponent.class).setColor(color));
            actions.add(new Action(entity, 10, 9L));
        }
    }

    @Override
    public final void run(DiscoEffect effect) {
        actions.clear();
        Action action = null;
        if (entity.has(ColorEffects.class)) {
            ColorEffects control = entity.get(ColorEffects.class);
            if (effect.isPlaying()) {
                // The disco effect always starts REVERSED, whereas the color loop takes its
                // direction from the effect.
                action = control.startDiscoEffect(effect.duration, ColorEffectValue.Direction.REVERSED);
            } else {
                action = control.stopDiscoEffect();
            }
        }
        // action stays null when the entity has no ColorEffects, which leaves the list empty so
        // backing out cancels.
        if (action != null) {
            actions.add(action);
        }
    }

    @Override
    public final void run(ColorLoopEffect effect) {
        actions.clear();
        Action action = null;
        if (entity.has(ColorEffects.class)) {
            ColorEffects control = entity.get(ColorEffects.class);
            if (effect.isPlaying()) {
                action = control.startColorLoopEffect(effect.duration, effect.direction, effect.getHue());
            } else {
                action = control.stopColorLoopEffect();
            }
        }
        if (action != null) {
            actions.add(action);
        }
    }

    @Override
    public void onBackPressed() {
        if (actions.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = getIntent();
            // Reuses the launching intent, so the result also carries the extras the screen was
            // started with.
            intent.putExtra(Extras.EXTRA_ACTION, new ActionSequence(entity, actions));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
