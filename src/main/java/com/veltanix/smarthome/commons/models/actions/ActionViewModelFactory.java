/*
 * Turns an action into the view model that displays it, choosing the presentation from the
 * action's class or, for entity actions, from the entity's type, the action index and the value.
 * The private constructor fills a map from matching predicates to small factories, and
 * createActionViewModel runs the first predicate that accepts the action through its factory,
 * falling back to a generic entity view model. Labels are resolved from application resources
 * once, while the single cached instance is built, so the first getInstance call needs a usable
 * ApplicationContext.
 */
package com.veltanix.smarthome.commons.models.actions;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Strings;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.utils.color.Hsl;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.DelayViewModel;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one shared registry of predicate and factory pairs; callers obtain it through getInstance
 * rather than constructing it.
 */
public final class ActionViewModelFactory {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process, together
     * with the label strings resolved when it was built.
     */
    private static ActionViewModelFactory instance;
    /**
     * Criteria instances are anonymous objects with identity equality, so every put adds a new
     * entry and nothing is replaced. IdentityHashMap iteration order is unspecified and is not
     * insertion order, so the order of registration below does not decide which entry wins when
     * two predicates accept the same action.
     */
    private Map<Criteria, ViewModelFactory> map = new IdentityHashMap<>();

    /**
     * Later calls return the same instance, so labels resolved at construction stay in the
     * language active at that time even if the locale changes afterwards.
     */
    public static ActionViewModelFactory getInstance() {
        if (instance == null) {
            instance = new ActionViewModelFactory();
        }

        return instance;
    }

    /**
     * Each entry pairs a predicate built by a criteria helper with the factory that formats
     * matching actions. Adding an entry that overlaps an existing predicate is only predictable if
     * both factories produce equivalent results, because the lookup order is unspecified.
     */
    private ActionViewModelFactory() {
        // The single-argument criteria match the action object's own class or any subclass of it,
        // not the entity, so these three entries cover the non-entity actions.
        map.put(criteria(Notification.class), new NotificationViewModelFactory());
        map.put(criteria(RandomDelay.class), new RandomDelayViewModelFactory());
        map.put(criteria(Delay.class), new DelayViewModelFactory());
        // The label is lowercased and then passed to capitalizeFirstLetter, so resource casing
        // such as all capitals does not carry into the label. The on and off labels for Dimmer
        // skip the lowercasing step.
        map.put(criteria(Actuator.class, 0, Actuator.VALUE_OPEN),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.open).toLowerCase())));
        map.put(criteria(Actuator.class, 0, Actuator.VALUE_CLOSE),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.close).toLowerCase())));
        map.put(criteria(Actuator.class, 1, Actuator.VALUE_STOP),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.stop).toLowerCase())));
        map.put(criteria(BrelActuator.class, 0, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.open).toLowerCase())));
        map.put(criteria(BrelActuator.class, 2, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.close).toLowerCase())));
        map.put(criteria(BrelActuator.class, 1, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.stop).toLowerCase())));
        // The same BrelActuator index 1 maps to stop or favorite depending on the press length
        // encoded in the value, so index and value must both match.
        map.put(criteria(BrelActuator.class, 1, BrelActuator.VALUE_LONGER_PRESS_CHANNEL_1),
                new DeviceViewModelFactory(R.string.favorite));
        map.put(criteria(Chime.class, 0, Chime.VALUE_RING),
                new DeviceViewModelFactory(R.string.ring));
        map.put(criteria(ContactSensor.class, 0, ContactSensor.VALUE_ARM),
                new DeviceViewModelFactory(R.string.arm));
        map.put(criteria(ContactSensor.class, 0, ContactSensor.VALUE_DISARM),
                new DeviceViewModelFactory(R.string.disarm));
        map.put(criteria(Dimmer.class, 0, Dimmer.VALUE_ON),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.on))));
        map.put(criteria(Dimmer.class, 0, Dimmer.VALUE_OFF),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off))));
        // Inclusive range from the dimmer's off value to 15; any index 1 value inside it is shown
        // as a percentage over that same span.
        map.put(criteriaRange(Dimmer.class, 1, Dimmer.VALUE_OFF.intValue(), 15),
                new DimLevelViewModelFactory(Dimmer.VALUE_OFF.intValue(), 15));
        map.put(criteria(Doorbell.class, 0, Doorbell.VALUE_PRESSED),
                new DeviceViewModelFactory(R.string.pressed));
        map.put(criteria(MotionSensor.class, 0, MotionSensor.VALUE_ARM),
                new DeviceViewModelFactory(R.string.arm));
        map.put(criteria(MotionSensor.class, 0, MotionSensor.VALUE_DISARM),
                new DeviceViewModelFactory(R.string.disarm));
        map.put(criteria(RemoteControl.class, 0, RemoteControl.VALUE_ARM),
                new DeviceViewModelFactory(R.string.arm));
        map.put(criteria(RemoteControl.class, 0, RemoteControl.VALUE_DISARM),
                new DeviceViewModelFactory(R.string.disarm));
        // Rules and scenes go through EntityViewModelFactory, which shows only the description
        // with no subtitle, unlike the device entries that use DeviceViewModelFactory.
        map.put(criteria(Rule.class, 0, Rule.VALUE_ENABLED),
                new EntityViewModelFactory(R.string.enable));
        map.put(criteria(Rule.class, 0, Rule.VALUE_DISABLED),
                new EntityViewModelFactory(R.string.disable));
        map.put(criteria(Scene.class, 0, Scene.VALUE_PLAY),
                new EntityViewModelFactory(R.string.play));
        map.put(criteria(Scene.class, 0, Scene.VALUE_PAUSE),
                new EntityViewModelFactory(R.string.pause));
        map.put(criteria(Scene.class, 0, Scene.VALUE_STOP),
                new EntityViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.stop).toLowerCase())));
        map.put(criteria(SecurityDevice.class, 0, SecurityDevice.VALUE_ARM),
                new DeviceViewModelFactory(R.string.arm));
        map.put(criteria(SecurityDevice.class, 0, SecurityDevice.VALUE_DISARM),
                new DeviceViewModelFactory(R.string.disarm));
        // The security module uses index 15 but reuses the SecurityDevice arm and disarm values,
        // and it is shown without a subtitle.
        map.put(criteria(SecurityModule.class, 15, SecurityDevice.VALUE_ARM),
                new EntityViewModelFactory(R.string.arm));
        map.put(criteria(SecurityModule.class, 15, SecurityDevice.VALUE_DISARM),
                new EntityViewModelFactory(R.string.disarm));
        map.put(criteria(Siren.class, 1, Siren.VALUE_PANIC),
                new DeviceViewModelFactory(R.string.panic));
        map.put(criteria(Siren.class, 2, Siren.VALUE_ARM_ERROR),
                new DeviceViewModelFactory(R.string.arm_error));
        map.put(criteria(Siren.class, 3, Siren.VALUE_ACTIVATE_ALARM),
                new DeviceViewModelFactory(R.string.alarm_activated));
        map.put(criteria(SomfyActuator.class, 0, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.open).toLowerCase())));
        map.put(criteria(SomfyActuator.class, 2, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.close).toLowerCase())));
        map.put(criteria(SomfyActuator.class, 1, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS),
                new DeviceViewModelFactory(R.string.my));
        map.put(criteria(Switch.class, 0, Switch.VALUE_ON),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.on).toLowerCase())));
        map.put(criteria(Switch.class, 0, Switch.VALUE_OFF),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off).toLowerCase())));
        // Upper bound Integer.MAX_VALUE, so any index 1 value from 0 upward is shown as a plain
        // number; negative values fall through to the default view model.
        map.put(criteriaRange(ZigbeeLight.class, 1, 0, Integer.MAX_VALUE),
                new DeviceLevelViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 3, ZigbeeLight.VALUE_ON),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.on).toLowerCase())));
        map.put(criteria(ZigbeeLight.class, 3, ZigbeeLight.VALUE_OFF),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off).toLowerCase())));
        // The three index 4 ranges are disjoint and together cover 0 to 255. For example, 0 shows
        // the off label, 127 falls in 1 to 254 and becomes a percentage over 0 to 254, and 255
        // alone uses a 0 to 255 scale.
        map.put(criteriaRange(ZigbeeLight.class, 4, 0, 0),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off).toLowerCase())));
        map.put(criteriaRange(ZigbeeLight.class, 4, 1, 254),
                new DimLevelViewModelFactory(0, 254));
        map.put(criteriaRange(ZigbeeLight.class, 4, 255, 255),
                new DimLevelViewModelFactory(0, 255));
        // Index-only criteria accept any value, leaving interpretation of the value to the colour
        // factories below.
        map.put(criteria(ZigbeeLight.class, 5), new XyViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 6), new HueViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 7), new LightnessViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 8), new HueSaturationViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 9), new ColorTemperatureViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 11), new ColorEffectViewModelFactory());
        map.put(criteria(ZigbeeLight.class, 12), new DeviceLevelViewModelFactory());
        // The light group entries repeat the ZigbeeLight table entry for entry, so a change to one
        // usually has to be repeated in the other.
        map.put(criteriaRange(ZigbeeLightGroup.class, 1, 0, Integer.MAX_VALUE),
                new DeviceLevelViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 3, ZigbeeLight.VALUE_ON),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.on).toLowerCase())));
        map.put(criteria(ZigbeeLightGroup.class, 3, ZigbeeLight.VALUE_OFF),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off).toLowerCase())));
        map.put(criteriaRange(ZigbeeLightGroup.class, 4, 0, 0),
                new DeviceViewModelFactory(Strings.capitalizeFirstLetter(ApplicationContext.getInstance().getString(R.string.off).toLowerCase())));
        map.put(criteriaRange(ZigbeeLightGroup.class, 4, 1, 254),
                new DimLevelViewModelFactory(0, 254));
        map.put(criteriaRange(ZigbeeLightGroup.class, 4, 255, 255),
                new DimLevelViewModelFactory(0, 255));
        map.put(criteria(ZigbeeLightGroup.class, 5), new XyViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 6), new HueViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 7), new LightnessViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 8), new HueSaturationViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 9), new ColorTemperatureViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 11), new ColorEffectViewModelFactory());
        map.put(criteria(ZigbeeLightGroup.class, 12), new DeviceLevelViewModelFactory());
    }

    /**
     * Scans every entry and returns on the first predicate that accepts the action, without
     * checking for further matches. When none match, a new DefaultViewModelFactory builds the
     * result, so the method does not return null as long as the factories do not.
     */
    public final ActionViewModel createActionViewModel(IAction action) {
        for (Map.Entry<Criteria, ViewModelFactory> entry : map.entrySet()) {
            if (entry.getKey().matches(action)) {
                return entry.getValue().createViewModel(action);
            }
        }

        // Covers entity actions with unregistered index or value combinations as well as unknown
        // action kinds.
        return new DefaultViewModelFactory().createViewModel(action);
    }

    /**
     * The predicate tests the action object itself with isAssignableFrom, so registering a class
     * also covers its subclasses.
     */
    private Criteria criteria(final Class type) {
        return new Criteria() {
            @Override
            public final boolean matches(IAction action) {
                return type.isAssignableFrom(action.getClass());
            }
        };
    }

    /**
     * Matches entity actions by entity type, including subtypes, and index only. A null entity
     * never matches, so factories reached through such a predicate can dereference the entity
     * without a null check.
     */
    private Criteria criteria(final Class type, final Integer index) {
        return new Criteria() {
            @Override
            public final boolean matches(IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    // The entity null check runs before the type test, so the getClass call cannot
                    // throw for actions without an entity.
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && index.equals(a.index);
                }

                return false;
            }
        };
    }

    /**
     * Adds an exact value comparison via Long.equals. The registered value is a Long, so the
     * action's value must box to the same Long to compare equal.
     */
    private Criteria criteria(final Class type, final Integer index, final Long value) {
        return new Criteria() {
            @Override
            public final boolean matches(IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && index.equals(a.index)
                            && value.equals(a.value);
                }

                return false;
            }
        };
    }

    /**
     * Both bounds are inclusive. For example, bounds of 1 and 254 accept 1, 127 and 254 and reject
     * 0 and 255.
     */
    private Criteria criteriaRange(final Class type, final Integer index, final int valueMin, final int valueMax) {
        return new Criteria() {
            @Override
            public final boolean matches(IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && index.equals(a.index)
                            && a.value >= valueMin
                            && a.value <= valueMax;
                }

                return false;
            }
        };
    }

    /**
     * Delegates all interpretation of the action to ColorEffectActionViewModel.newViewModel.
     */
    private static final class ColorEffectViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            return ColorEffectActionViewModel.newViewModel(action);
        }
    }

    /**
     * The whole colour is decoded from the action value alone, converted through RGB to an ARGB
     * int and passed with the action to ColorActionViewModel.
     */
    private static final class HueSaturationViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                return ColorActionViewModel.newViewModel(a, HueSaturationValue.fromValue(a.value).getColor().toRgb().toArgb());
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * The value carries only lightness, so the hue comes from the entity's current
     * ColorControlComponent. An entity without that component gives the unknown view model.
     */
    private static final class LightnessViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                // The entity is known to be non-null here only because every predicate registered
                // for this factory rejects null entities.
                if (a.entity.has(ColorControlComponent.class)) {
                    ColorControlComponent colorControlComponent = a.entity.get(ColorControlComponent.class);
                    float lightness = LightnessValue.fromValue(a.value).lightness;
                    return ColorActionViewModel.newViewModel(a, new Hsl(colorControlComponent.getHue(), lightness).toRgb().toArgb());
                }
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Mirror of the lightness factory: the hue is decoded from the value, and the lightness is
     * taken from the entity's current colour state to build the preview colour.
     */
    private static final class HueViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                if (a.entity.has(ColorControlComponent.class)) {
                    ColorControlComponent colorControlComponent = a.entity.get(ColorControlComponent.class);
                    float hue = HueValue.fromValue(a.value).hue;
                    return ColorActionViewModel.newViewModel(a, new Hsl(hue, colorControlComponent.getLightness()).toRgb().toArgb());
                }
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Decodes the value into an xy colour and converts it from Yxy to ARGB for the preview.
     */
    private static final class XyViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                return ColorActionViewModel.newViewModel(a, Colors.convertYxyToArgb(XyValue.fromValue(a.value).color));
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Reads the value as a colour temperature in mireds and converts it to an ARGB preview colour.
     */
    private static final class ColorTemperatureViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                return ColorActionViewModel.newViewModel(a, ColorTemperature.fromMiredTemperature(a.value).toArgb());
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Shows the raw value as a number with no scaling or label.
     */
    private static final class DeviceLevelViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            return ActionViewModel.numberViewModel(action);
        }
    }

    /**
     * The bounds are fixed per registration and passed on unchanged, so the same value can show
     * different percentages. For example, 255 is scaled over 0 to 255 while 254 uses 0 to 254.
     */
    private static final class DimLevelViewModelFactory implements ViewModelFactory {
        private int min;
        private int max;

        DimLevelViewModelFactory(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public final ActionViewModel createViewModel(IAction action) {
            return ActionViewModel.percentageViewModel(action, min, max);
        }
    }

    /**
     * Shows a fixed label with a subtitle supplied by ActionViewModel; the label is shared by
     * every action this instance handles.
     */
    private static final class DeviceViewModelFactory implements ViewModelFactory {
        private String description;

        /**
         * Resolves the resource immediately, so the string is fixed in the language active when
         * the factory is constructed.
         */
        DeviceViewModelFactory(int resId) {
            description = ApplicationContext.getInstance().getString(resId);
        }

        /**
         * Takes an already formatted label, as used for the lowercased and capitalised open,
         * close, stop, on and off texts.
         */
        DeviceViewModelFactory(String description) {
            this.description = description;
        }

        @Override
        public final ActionViewModel createViewModel(IAction action) {
            return ActionViewModel.descriptionWithSubtitleViewModel(action, description);
        }
    }

    /**
     * Like DeviceViewModelFactory, but builds a description-only view model, as used for rules,
     * scenes and the security module.
     */
    private static final class EntityViewModelFactory implements ViewModelFactory {
        private String description;

        EntityViewModelFactory(int resId) {
            description = ApplicationContext.getInstance().getString(resId);
        }

        EntityViewModelFactory(String description) {
            this.description = description;
        }

        @Override
        public final ActionViewModel createViewModel(IAction action) {
            return ActionViewModel.descriptionViewModel(action, description);
        }
    }

    /**
     * Shows the delay label with the clock icon, and a subtitle that spans from zero to the
     * configured maximum.
     */
    private static final class RandomDelayViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof RandomDelay) {
                RandomDelay randomDelay = (RandomDelay) action;
                // Locale.US keeps the digits in the fixed prefix and the formatted interval ASCII
                // whatever the device locale is. For example, a delay formatted as 00:05:00 gives
                // "00:00:00 - 00:05:00".
                String subtitle = String.format(Locale.US, "00:00:00 - %s", Delay.formatInterval(randomDelay.delay));
                return ActionViewModel.descriptionViewModel(action, R.drawable.icon_clock, ApplicationContext.getInstance().getString(R.string.delay), subtitle);
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * The type check guards the cast, since only the Delay criteria should route here; anything
     * else gets the unknown view model.
     */
    private static final class DelayViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Delay) {
                return new DelayViewModel((Delay) action);
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Wraps the notification in its dedicated view model; a non-Notification argument gives the
     * unknown view model.
     */
    private static final class NotificationViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Notification) {
                return new NotificationViewModel((Notification) action);
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * Fallback for actions that no registered criteria accept, showing the entity's icon and name
     * with the raw index and value.
     */
    private static final class DefaultViewModelFactory implements ViewModelFactory {
        @Override
        public final ActionViewModel createViewModel(IAction action) {
            if (action instanceof Action) {
                Action a = (Action) action;
                Entity entity = a.entity;
                // For example, index 2 and value 7 give the subtitle "2 -> 7"; Locale.US keeps the
                // digits ASCII.
                String subtitle = String.format(Locale.US, "%d -> %d", a.index, a.value);
                return ActionViewModel.descriptionViewModel(action, EntityUtil.getIcon(entity), EntityUtil.getName(entity), subtitle);
            }

            return ActionViewModel.unknownViewModel(action);
        }
    }

    /**
     * One factory per presentation style; implementations receive every action whose predicate
     * matched, and most of them return the unknown view model when given an unexpected type.
     */
    private interface ViewModelFactory {
        ActionViewModel createViewModel(IAction action);
    }

    /**
     * Predicate deciding whether an action belongs to an entry; implementations must not throw for
     * any IAction, because createActionViewModel tests each entry until one matches.
     */
    private interface Criteria {
        boolean matches(IAction action);
    }
}
