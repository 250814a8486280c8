package com.veltanix.smarthome.commons.utils.loopdetection;

import android.support.v4.util.ObjectsCompat;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Light;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Matcher;
import com.veltanix.smarthome.commons.utils.Matchers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Equalities for (mostly default) actions in R&S. Most custom equalities are declared to prevent false positives in
 * automatic loop detection. Whenever an entity does not provide a custom equality, the default equality is returned
 * based on the object's own equals.
 * All equalities are attached to the actions of the corresponding entity. Object equality is based on hash codes and
 * entity instances.
 */
final class Equalities {

    /**
     * Singleton instance.
     */
    private static Equalities instance = new Equalities();

    /**
     * Default equality for objects.
     */
    private Equality DEFAULT = new Equality() {

        /**
         * {@inheritDoc}
         */
        @Override
        public final int hashcode(Object object) {
            return object.hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean equals(Object left, Object right) {
            // The object must be non-null, or this throws NullPointerException.
            return left.equals(right);
        }
    };

    /**
     * Equality for Zigbee actions. Based on entity and index.
     */
    private Equality ACTION_ENTITY_INDEX = new CustomEquality<Action>(Action.class) {

        /**
         * {@inheritDoc}
         */
        @Override
        final boolean customEquals(Action left, Action right) {
            // The value is ignored, so dim(0) and dim(200) on the same entity and index are one
            // node.
            return left.entity.equals(right.entity) && left.index == right.index;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final int customHashcode(Action action) {
            // The value is left out of the hash to stay consistent with equals.
            return ObjectsCompat.hash(action.entity, action.index);
        }
    };

    /**
     * Equality for 433 actions. Based on entity, index and value 0.
     */
    private Equality ACTION_ENTITY_INDEX_VALUE_0 = new CustomEquality<Action>(Action.class) {

        /**
         * {@inheritDoc}
         */
        @Override
        final boolean customEquals(Action left, Action right) {
            // Only two value-0 actions on the same entity and index are equal. A value-0 action
            // never equals a non-zero one.
            return left.entity.equals(right.entity) && left.index == right.index && left.value == 0 && right.value == 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final int customHashcode(Action action) {
            // This shares its hash with the non-zero variant; equals alone separates off from on.
            return ObjectsCompat.hash(action.entity, action.index);
        }
    };

    /**
     * Equality for 433 actions. Based on entity, index and any value not 0.
     */
    private Equality ACTION_ENTITY_INDEX_NOT_VALUE_0 = new CustomEquality<Action>(Action.class) {

        /**
         * {@inheritDoc}
         */
        @Override
        final boolean customEquals(Action left, Action right) {
            // For example, values 3 and 15 are equal, while 0 and 3 are not.
            return left.entity.equals(right.entity) && left.index == right.index && left.value != 0 && right.value != 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        final int customHashcode(Action action) {
            return ObjectsCompat.hash(action.entity, action.index);
        }
    };

    /**
     * Map of matchers to equalities.
     */
    private Map<Matcher, Equality> map = new LinkedHashMap<>();

    /**
     * @param object the object.
     * @return the equality for the given object.
     */
    static Equality of(Object object) {
        // LinkedHashMap keeps insertion order, so the first matching matcher wins and the order of
        // puts in the constructor matters.
        for (Matcher m : instance.map.keySet()) {
            if (m.matches(object)) {
                return instance.map.get(m);
            }
        }

        // Objects matching no entry use their own equals and hashCode.
        return instance.DEFAULT;
    }

    /**
     * Constructs the equalities.
     */
    private Equalities() {
        //Zigbee actions are compared regardless of their values.
        map.put(Matchers.action(ZigbeeLight.class), ACTION_ENTITY_INDEX);
        map.put(Matchers.action(ZigbeeLightGroup.class), ACTION_ENTITY_INDEX);

        //433 actions are compared by value 0 versus any other value.
        map.put(Matchers.action(Light.class, Light.VALUE_OFF, Light.VALUE_OFF), ACTION_ENTITY_INDEX_VALUE_0);
        // Light entries are tried before Dimmer entries.
        map.put(Matchers.action(Light.class, 1L, 15L), ACTION_ENTITY_INDEX_NOT_VALUE_0);
        map.put(Matchers.action(Dimmer.class, Dimmer.VALUE_OFF, Dimmer.VALUE_OFF), ACTION_ENTITY_INDEX_VALUE_0);
        map.put(Matchers.action(Dimmer.class, 1L, 15L), ACTION_ENTITY_INDEX_NOT_VALUE_0);
    }
}
