/*
 * Declares one callback per button that a picker row can show, grouped by the kind of row it
 * belongs to, and a nested Empty that implements every one with an empty body. Several names are
 * overloaded across row types (dim, actuator, arm and disarm), so the compiler picks the method
 * from the argument's declared type. A receiver must implement all of them, since the interface
 * has no default bodies.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

/**
 * Button presses in the action picker rows, reported by ActionPickerAdapter.
 */
public interface ActionPickerCallback {

    /**
     * The only callback that carries an int position as well as the model.
     */
    void onNotificationPressed(Notification notification, int position);

    /**
     * Play, pause and stop arrive as three separate calls for the same scene.
     */
    void onPlayPressed(Scene scene);

    void onPausePressed(Scene scene);

    void onStopPressed(Scene scene);

    /**
     * Enabling and disabling a rule are separate calls rather than one call with a flag.
     */
    void onRuleEnabled(Rule rule);

    void onRuleDisabled(Rule rule);

    /**
     * On and off take the general Entity type rather than a device subtype.
     */
    void onOnPressed(Entity entity);

    void onOffPressed(Entity entity);

    /**
     * Overloaded with the Entity version below; the one that runs is chosen at compile time from
     * the argument's declared type, not from the object's runtime class.
     */
    void onDimPressed(Dimmer dimmer, int progress);

    /**
     * Pairs with the Dimmer dim call; the Entity form below has the same split.
     */
    void onDimReset(Dimmer dimmer);

    void onDimPressed(Entity entity, int value);

    void onDimReset(Entity entity);

    void onColorPressed(Entity entity);

    /**
     * Plain actuators have open, close and stop; the Brel overloads add a favourite, and the Somfy
     * ones have My instead of stop.
     */
    void onActuatorOpenPressed(Actuator actuator);

    void onActuatorClosePressed(Actuator actuator);

    void onActuatorStopPressed(Actuator actuator);

    void onActuatorOpenPressed(BrelActuator actuator);

    void onActuatorClosePressed(BrelActuator actuator);

    void onActuatorStopPressed(BrelActuator actuator);

    void onActuatorFavouritePressed(BrelActuator actuator);

    void onActuatorOpenPressed(SomfyActuator actuator);

    void onActuatorClosePressed(SomfyActuator actuator);

    void onActuatorMyPressed(SomfyActuator actuator);

    void onRingPressed(Chime chime);

    /**
     * Arm and disarm come in two overloads, one for a security module and one for a single
     * security device, again bound by declared type.
     */
    void onArmPressed(SecurityModule module);

    void onDisarmPressed(SecurityModule module);

    void onArmPressed(SecurityDevice device);

    void onDisarmPressed(SecurityDevice device);

    /**
     * Sirens have three buttons of their own: panic, arm error and activate.
     */
    void onPanicPressed(Siren siren);

    void onArmErrorPressed(Siren siren);

    void onActivatePressed(Siren siren);

    /**
     * Ignores every press; the adapter's callback until another one is set.
     */
    final class Empty implements ActionPickerCallback {

        /**
         * Each body is empty, so a press reported while Empty is in place has no effect.
         */
        @Override
        public void onNotificationPressed(Notification notification, int position) {
        }

        @Override
        public void onPlayPressed(Scene scene) {
        }

        @Override
        public void onPausePressed(Scene scene) {
        }

        @Override
        public void onStopPressed(Scene scene) {
        }

        @Override
        public void onRuleEnabled(Rule rule) {
        }

        @Override
        public void onRuleDisabled(Rule rule) {
        }

        @Override
        public void onOnPressed(Entity entity) {
        }

        @Override
        public void onOffPressed(Entity entity) {
        }

        @Override
        public void onDimPressed(Dimmer dimmer, int progress) {
        }

        @Override
        public void onDimReset(Dimmer dimmer) {
        }

        @Override
        public void onDimPressed(Entity entity, int value) {
        }

        @Override
        public void onDimReset(Entity entity) {
        }

        @Override
        public void onColorPressed(Entity entity) {
        }

        @Override
        public void onActuatorOpenPressed(Actuator actuator) {
        }

        @Override
        public void onActuatorClosePressed(Actuator actuator) {
        }

        @Override
        public void onActuatorStopPressed(Actuator actuator) {
        }

        @Override
        public void onActuatorOpenPressed(BrelActuator actuator) {
        }

        @Override
        public void onActuatorClosePressed(BrelActuator actuator) {
        }

        @Override
        public void onActuatorStopPressed(BrelActuator actuator) {
        }

        @Override
        public void onActuatorFavouritePressed(BrelActuator actuator) {
        }

        @Override
        public void onActuatorOpenPressed(SomfyActuator actuator) {
        }

        @Override
        public void onActuatorClosePressed(SomfyActuator actuator) {
        }

        @Override
        public void onActuatorMyPressed(SomfyActuator actuator) {
        }

        @Override
        public void onRingPressed(Chime chime) {
        }

        @Override
        public void onArmPressed(SecurityModule module) {
        }

        @Override
        public void onDisarmPressed(SecurityModule module) {
        }

        @Override
        public void onArmPressed(SecurityDevice device) {
        }

        @Override
        public void onDisarmPressed(SecurityDevice device) {
        }

        @Override
        public void onPanicPressed(Siren siren) {
        }

        @Override
        public void onArmErrorPressed(Siren siren) {
        }

        /**
         * A method added to the interface needs an empty body here as well, or Empty no longer
         * compiles.
         */
        @Override
        public void onActivatePressed(Siren siren) {
        }
    }
}
