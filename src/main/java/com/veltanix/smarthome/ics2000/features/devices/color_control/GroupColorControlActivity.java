/*
 * Screen for changing the color, color temperature or light effect of a light group. Each color
 * touch sends a turn-on action and then a color action through `controller`, remembers the color
 * action in `lastAction`, and writes both values into `expectedStates`, keyed by state index.
 * Leaving the screen or switching pages resends `lastAction` once with `updateMembers` set. Back
 * returns the expected states as the activity result. A failed control resets those states to the
 * group's reported states and shows an error dialog.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;
import com.veltanix.smarthome.ics2000.features.devices.ControlEntityTask;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopEffect;
import com.veltanix.smarthome.ics2000.features.effects.DiscoEffect;

import java.io.Serializable;
import java.util.Map;

public class GroupColorControlActivity extends AbstractColorControlActivity implements ControlEntityTask.Callback {

    /**
     * Created in the constructor, so it exists before any touch or effect handler can run.
     */
    private ColorControllerWithCooldown controller;

    private Group entity;

    private GroupAction lastAction;
    private AlertDialog errorDialog;

    /**
     * A local view of the group's states, updated before the gateway confirms anything; the caller
     * receives it on back.
     */
    private Map<Integer, Long> expectedStates;

    public GroupColorControlActivity() {
        this.controller = new ColorControllerWithCooldown();
    }

    /**
     * Packs the current home id and the entity id, plus the starting page, color values and effect
     * derived from the entity, so the screen can draw its first state from the extras.
     */
    public static Intent newIntent(Context context, Entity entity) {
        Intent intent = new Intent(context, GroupColorControlActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext
                .getInstance().getSmartHomeContext().home.id);
        intent.putExtra(Extras.EXTRA_ENTITY_ID, entity.id);
        intent.putExtra("EXTRA_SHOW_REMOTE_ICON", true);
        intent.putExtra("EXTRA_SELECTED_PAGE",
                IntentArgs.getSelectedPage(entity));
        intent.putExtra("EXTRA_IS_COLOR_TEMPERATURE",
                IntentArgs.isTemperatureColor(entity));
        intent.putExtra("EXTRA_COLOR_TEMPERATURE",
                IntentArgs.getTemperatureColor(entity));
        intent.putExtra("EXTRA_COLOR_XY",
                IntentArgs.getXyColor(entity));
        intent.putExtra("EXTRA_COLOR_HSV",
                IntentArgs.getHsvColor(entity));
        intent.putExtra("EXTRA_EFFECT",
                IntentArgs.getEffect(entity));
        return intent;
    }

    @Override
    public final void onEntityAvailable(Entity entity) {
        // Any other entity type closes the screen at once, leaving `entity` and `expectedStates`
        // null.
        if (entity instanceof Group) {
            this.entity = (Group) entity;
            // Seeded with the group's current states, so later writes only replace the indices
            // this screen changes.
            this.expectedStates = Collections.nMap(0L);
            expectedStates.putAll(entity.states);
        } else {
            Log.e(entity + " is not a Zigbee light group!");
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // `forcedControl` is true only while the finger-lift event is dispatched and false for
        // every other touch event; it is set before the child views receive the event.
        controller.forcedControl = event.getAction() == MotionEvent.ACTION_UP;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // If no group ever became available, no result is set and back behaves as usual.
        if (entity != null) {
            // Runs before the result is built, so the last action is also pushed to the group
            // members on exit.
            updateGroupMembers();

            Intent intent = new Intent();
            intent.putExtra(Extras.EXTRA_ENTITY_ID, entity.id);
            intent.putExtra(Extras.EXTRA_STATES, (Serializable) expectedStates);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    @Override
    public void onPageSelected(int page) {
        super.onPageSelected(page);
        updateGroupMembers();
    }

    /**
     * Resends the last action with `updateMembers` set, at most once, because `lastAction` is
     * cleared afterwards. The empty callback means the outcome of this send is ignored.
     */
    private void updateGroupMembers() {
        if (lastAction != null) {
            lastAction.updateMembers = true;
            controller.controlGroup(entity, lastAction, ControlEntityTask.newEmptyCallback());
            lastAction = null;
        }
    }

    @Override
    public final void onColorTouched(Yxy color) {
        // When the controller does not allow control, the touch is dropped and neither
        // `lastAction` nor `expectedStates` changes.
        if (controller.isControlAllowed()) {
            if (entity.has(ColorControlComponent.class)) {
                // Turn on the lights before changing their color
                GroupAction onAction = newTurnOnAction(entity);

                // Set the correct color of the lights
                GroupAction colorAction = GroupAction.createGroupAction(entity,
                        entity.get(ColorControlComponent.class).setColor(color), false);

                controller.turnOnAndControlGroupColor(entity, onAction, colorAction, this);

                // Update the expected states optimistically.
                lastAction = colorAction;
                expectedStates.put(onAction.index, onAction.value);
                expectedStates.put(colorAction.index, colorAction.value);
                // All three color handlers write the index of their color action under key 10.
                // That key therefore holds the index of whichever color kind was set last. The
                // effect handlers never write it.
                expectedStates.put(10, (long) colorAction.index);
            }
        }
    }

    @Override
    public final void onColorTouched(Hsv color, int transitionTime) {
        if (controller.isControlAllowed()) {
            if (this.entity.has(ColorControlComponent.class)) {
                // Turn on the lights before changing their color
                GroupAction onAction = newTurnOnAction(entity);

                // Set the correct color of the lights
                GroupAction colorAction = GroupAction
                        .createGroupAction(entity, entity.get(ColorControlComponent.class)
                                .setColor(color), false);

                controller.turnOnAndControlGroupColor(entity, onAction, colorAction, this);

                // Update the expected states optimistically.
                lastAction = colorAction;
                expectedStates.put(onAction.index, onAction.value);
                expectedStates.put(colorAction.index, colorAction.value);
                expectedStates.put(10, (long) colorAction.index);
            }
        }
    }

    /**
     * Same sequence as the XY and HSV handlers, but it needs the color temperature component
     * instead of the color component.
     */
    @Override
    public final void onColorTouched(float color) {
        if (controller.isControlAllowed()) {
            if (this.entity.has(ColorTemperatureControlComponent.class)) {
                // Turn on the lights before changing their color
                GroupAction onAction = newTurnOnAction(entity);

                // Set the correct color of the lights
                GroupAction colorAction = GroupAction
                        .createGroupAction(entity, entity.get(ColorTemperatureControlComponent.class)
                                .setColor(color), false);

                controller.turnOnAndControlGroupColor(entity, onAction, colorAction, this);

                // Update the expected states optimistically.
                lastAction = colorAction;
                expectedStates.put(onAction.index, onAction.value);
                expectedStates.put(colorAction.index, colorAction.value);
                expectedStates.put(10, (long) colorAction.index);
            }
        }
    }

    @Override
    public final void run(DiscoEffect discoEffect) {
        if (this.entity.has(ColorEffects.class)) {
            // A start first turns the group on, using the plain group call rather than the color
            // call. A stop sends only the stop action. An effect that is neither playing nor
            // stopped sends nothing.
            if (discoEffect.isPlaying()) {
                GroupAction onAction = newTurnOnAction(entity);

                GroupAction action = GroupAction.createGroupAction(entity,
                        entity.get(ColorEffects.class).startDiscoEffect(discoEffect.duration, ColorEffectValue.Direction.REVERSED), false);
                controller.turnOnAndControlGroup(entity, onAction, action, this);

                lastAction = action;

                expectedStates.put(onAction.index, onAction.value);
                expectedStates.put(action.index, action.value);
            } else if (discoEffect.isStopped()) {
                GroupAction action = GroupAction.createGroupAction(entity,
                        entity.get(ColorEffects.class).stopDiscoEffect(), false);
                controller.controlGroup(entity, action, this);

                lastAction = action;

                expectedStates.put(action.index, action.value);
            }

        }
    }

    @Override
    public final void run(ColorLoopEffect colorLoopEffect) {
        if (this.entity.has(ColorEffects.class)) {
            if (colorLoopEffect.isPlaying()) {
                GroupAction onAction = newTurnOnAction(entity);

                GroupAction action = GroupAction.createGroupAction(entity,
                        entity.get(ColorEffects.class).startColorLoopEffect(colorLoopEffect.duration, colorLoopEffect.direction, colorLoopEffect.getHue()), false);
                controller.turnOnAndControlGroup(entity, onAction, action, this);

                lastAction = action;

                expectedStates.put(onAction.index, onAction.value);
                expectedStates.put(action.index, action.value);
            } else if (colorLoopEffect.isStopped()) {
                GroupAction action = GroupAction.createGroupAction(entity,
                        entity.get(ColorEffects.class).stopColorLoopEffect(), false);
                controller.controlGroup(entity, action, this);

                lastAction = action;

                expectedStates.put(action.index, action.value);
            }
        }
    }

    /**
     * Assumes the entity has a switch component. It is the only action built here with `true` as
     * the last argument.
     */
    private static GroupAction newTurnOnAction(Entity entity) {
        return GroupAction.createGroupAction(entity,
                entity.get(SwitchComponent.class).turnOn(), true);
    }

    @Override
    public final void onControlSuccess() {
    }

    @Override
    public final void onControlFailed(int errorCode) {
        // Discards the optimistic values by overwriting them with the states the group last
        // reported.
        expectedStates.putAll(entity.states);
        // Skips the dialog once the activity is finishing or its state is saved. It also skips
        // when a dialog is still showing, so repeated failures produce only one dialog. Error code
        // -2 never gets a dialog.
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                if (errorCode != -2) {
                    errorDialog = new ErrorHandler(this)
                            .buildDialog(errorCode)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }
    }
}
