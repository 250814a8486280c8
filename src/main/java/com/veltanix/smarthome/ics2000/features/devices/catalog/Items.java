/*
 * Holds static factories for catalog rows, grouped in nested classes by device kind. Most
 * factories build a new model device, name it from a string resource or a fixed model code, and
 * wrap it in an Item. They then set the icon, title and description through chained calls.
 * Resource lookups go through the ApplicationContext singleton, so it must be available before any
 * factory runs. Each call returns a new device and a new Item, so callers can change the result
 * without touching other rows.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;

public final class Items {

    public final static class Switches {
        public static Item createAwmt230() {
            // Both wall-switch factories use the same device type and icon and differ only in
            // their name resource and title.
            final WallSwitch ws = new WallSwitch(DeviceType.AWMT);
            ws.setName(ApplicationContext.getInstance().getString(R.string.awmt_230));

            return new Item<>(ws)
                    .icon(R.drawable.icon_wall_switch)
                    .title("AWMT-230")
                    .description("Built-in wall switch with 2 channels");
        }

        public static Item createAwmt003() {
            final WallSwitch ws = new WallSwitch(DeviceType.AWMT);
            ws.setName(ApplicationContext.getInstance().getString(R.string.awmt_003));

            return new Item<>(ws)
                    .icon(R.drawable.icon_wall_switch)
                    .title("AWMT-003")
                    .description("Built-in wall switch with 2 channels");
        }
    }

    public final static class Zigbee {
        /**
         * Returns a ZigbeeGroup, which is built without wrapping a model device.
         */
        public static Observable createZigbeeLightGroup(final boolean disabled) {
            // When disabled, the description explains that the maximum is reached; otherwise it is
            // null, so ItemView hides the description line.
            final Item item = new ZigbeeGroup().description(disabled ?
                    ApplicationContext.getInstance().getString(R.string.maximum_reached) : null);
            // ItemView reads this flag to disable the title and arrow and to colour the
            // description red.
            item.disabled = disabled;
            return item;
        }
    }

    public final static class Actuators {
        public static Item<Actuator> createAsun650() {
            final Actuator a = new Actuator();
            // The device name is a fixed model code and not a resource, so it stays the same in
            // every locale; both sensor factories do the same.
            a.setName("ASUN-650");
            return new Item<>(a)
                    .icon(R.drawable.icon_actuator)
                    .title("ASUN-650")
                    .description("Controller for sun shades");
        }

        public static Item<BrelActuator> createBrelActuator() {
            final BrelActuator a = new BrelActuator();
            a.setName(ApplicationContext.getInstance().getString(R.string.wireless_blinds));
            return new Item<>(a)
                    .icon(R.drawable.icon_actuator)
                    .title(R.string.wireless_blinds);
        }

        public static Item<SomfyActuator> createSomfyActuator() {
            final SomfyActuator a = new SomfyActuator();
            a.setName(ApplicationContext.getInstance().getString(R.string.blinds_rolling_shutters));
            return new Item<>(a)
                    .icon(R.drawable.icon_actuator)
                    .title(R.string.blinds_rolling_shutters);
        }
    }

    public final static class Sensors {
        public static Item createAlmst2000() {
            final ContactSensor c = new ContactSensor();
            c.setName("ALMST-2000");
            return new Item<>(c)
                    .icon(R.drawable.icon_security_contactsensor)
                    .title("ALMST-2000")
                    .description("2-way contact sensor");
        }

        public static Item createAlmdt2000() {
            final MotionSensor motionSensor = new MotionSensor();
            motionSensor.setName("ALMDT-2000");
            return new Item<>(motionSensor)
                    .icon(R.drawable.icon_security_motionsensor)
                    .title("ALMDT-2000")
                    .description("2-way motion sensor");
        }
    }

    public final static class Remotes {
        public static Item createAlkct2000() {
            final RemoteControl r = new RemoteControl();
            // The device name comes from a longer resource than the row title, so the stored name
            // and the text shown in the list can differ.
            r.setName(ApplicationContext.getInstance().getString(R.string.alkct_2000_remote_control));
            return new Item<>(r)
                    .icon(R.drawable.icon_remote_alkct_2000)
                    .title(R.string.alkct_2000)
                    .description(R.string.remote_control);
        }
    }

    public final static class Legacy {
        public static Item<Dimmer> createDimmer() {
            // The string is fetched once and used as both the device name and the row title, so
            // the two always match.
            final String title = ApplicationContext.getInstance().getString(R.string.dimmer);
            final Dimmer dimmer = new Dimmer();
            dimmer.setName(title);
            return new Item<>(dimmer)
                    .icon(R.drawable.icon_dimmer)
                    .title(title);
        }

        public static Item<Switch> createSwitch() {
            final String title = ApplicationContext.getInstance().getString(R.string.on_off_switch);
            final Switch s = new Switch();
            s.setName(title);
            return new Item<>(s)
                    .icon(R.drawable.icon_switch)
                    .title(title);
        }
    }
}
