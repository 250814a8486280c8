/*
 * Binds a list of observable models to action picker rows, with one row kind per model type, and
 * sends each button press or slider release on a row to the ActionPickerCallback. getItemViewType
 * picks a type number by scanning viewTypes in insertion order. getView looks up the ViewFactory
 * for that number, creates or reuses a row and wires fresh listeners for the item at that
 * position. It then moves the row's observer registration from the item it showed before to the
 * current one. The item list is replaced through update, and the callback field starts as the
 * Empty implementation until its owner assigns another.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.ActuatorActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.BrelActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.actuators.SomfyActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.doorbells.ChimeActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.DimmerActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.SwitchActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.ZigbeeLightActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.notification.NotificationActionView;
import com.veltanix.smarthome.ics2000.features.actions.modify.rule.RuleActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.scene.SceneActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SecurityActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SecuritySystemActionPickerView;
import com.veltanix.smarthome.ics2000.features.actions.modify.security.SirenActionPickerView;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActionPickerAdapter extends BaseAdapter {

    /**
     * Maps model classes to row type numbers. The first key the item matches decides its type, so
     * insertion order matters, and the LinkedHashMap keeps that order. Several classes may share a
     * number, and -1 marks a type with no factory.
     */
    private final Map<Class, Integer> viewTypes;
    /**
     * Row factories keyed by type numbers 0 to 13. Their count is the view type count reported to
     * the list, so every non-negative number in viewTypes needs a factory here and must stay below
     * that count.
     */
    private final SparseArray<ViewFactory> viewFactories;

    private final Context context;
    /**
     * Holds the list passed to update by reference. It is null until the first update, and
     * getCount reports zero until then.
     */
    private List<Observable> items;

    /**
     * Package-visible so the owning screen can replace it. The Empty default keeps it non-null
     * before that, since every listener below calls it directly.
     */
    ActionPickerCallback callback = new ActionPickerCallback.Empty();

    public ActionPickerAdapter(Context context) {
        this.context = context;
        this.viewTypes = new LinkedHashMap<>();

        // These puts set the scan order of getItemViewType. A class placed earlier wins over a
        // later one the item also matches, so a broader class must come after any narrower class
        // it would otherwise capture.
        this.viewTypes.put(SectionHeader.class, 0);
        this.viewTypes.put(Rule.class, 2);
        this.viewTypes.put(Scene.class, 1);
        // Both Zigbee classes share factory 13 because its binder reads the item only as an
        // Entity.
        this.viewTypes.put(ZigbeeLight.class, 13);
        this.viewTypes.put(ZigbeeLightGroup.class, 13);
        this.viewTypes.put(SecurityModule.class, 12);
        this.viewTypes.put(Siren.class, 10);
        this.viewTypes.put(Chime.class, 8);
        // DuskSensor rows get -1, which has no factory, so getView shows them as empty views.
        this.viewTypes.put(DuskSensor.class, -1);
        this.viewTypes.put(NotificationViewModel.class, 11);
        this.viewTypes.put(SecurityDevice.class, 9);
        this.viewTypes.put(BrelActuator.class, 6);
        this.viewTypes.put(SomfyActuator.class, 7);
        this.viewTypes.put(Actuator.class, 5);
        this.viewTypes.put(Dimmer.class, 4);
        this.viewTypes.put(Switch.class, 3);

        // The capacity matches the fourteen factories registered below.
        this.viewFactories = new SparseArray<>(14);

        // Section header rows have nothing to bind, so updateView leaves the view as created.
        this.viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SectionHeaderView(context);
            }

            @Override
            public void updateView(View view, int position) {
            }
        });

        this.viewFactories.put(1, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SceneActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // This binder reads items directly, while the others go through getItem. Both
                // return the same element.
                Scene scene = (Scene) items.get(position);

                // Each local listener class captures this row's item, and new instances replace
                // the old ones on every bind. So a recycled row never acts on the item it showed
                // before. The same pattern repeats in every factory below.
                class RunSceneAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onPlayPressed(scene);
                    }
                }

                class PauseSceneAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onPausePressed(scene);
                    }
                }

                class StopSceneAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onStopPressed(scene);
                    }
                }

                SceneActionPickerView sceneView = (SceneActionPickerView) view;

                sceneView.setPlayAction(new RunSceneAction());
                sceneView.setPauseAction(new PauseSceneAction());
                sceneView.setStopAction(new StopSceneAction());
            }
        });

        this.viewFactories.put(2, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new RuleActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Rule rows offer enable and disable only, each passing the captured rule to the
                // callback.
                Rule rule = (Rule) getItem(position);

                class EnableRuleAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onRuleEnabled(rule);
                    }
                }

                class DisableRuleAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onRuleDisabled(rule);
                    }
                }

                RuleActionPickerView ruleView = (RuleActionPickerView) view;

                ruleView.setEnableAction(new EnableRuleAction());
                ruleView.setDisableAction(new DisableRuleAction());
            }
        });

        this.viewFactories.put(3, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SwitchActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Reached only for items that match Switch and no key placed before it.
                Switch switchDevice = (Switch) getItem(position);

                class TurnOnAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onOnPressed(switchDevice);
                    }
                }

                class TurnOffAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onOffPressed(switchDevice);
                    }
                }

                SwitchActionPickerView switchView = (SwitchActionPickerView) view;

                switchView.setOnAction(new TurnOnAction());
                switchView.setOffAction(new TurnOffAction());
            }
        });

        this.viewFactories.put(4, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new DimmerActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                Dimmer dimmer = (Dimmer) getItem(position);
                DimmerActionPickerView dimmerView = (DimmerActionPickerView) view;

                class TurnOnAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        // With state 1, the on button passes the dimmer's current level to
                        // onDimPressed. Otherwise it sends a plain on through onOnPressed.
                        if (dimmer.hasState(1)) {
                            callback.onDimPressed(dimmer, dimmer.getLevel());
                        } else {
                            callback.onOnPressed(dimmer);
                        }
                    }
                }

                class TurnOffAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onOffPressed(dimmer);
                    }
                }

                class DimAction implements OnSeekBarChangeListener {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // While dragging, only the percentage label changes. No command goes out
                        // until the touch ends.
                        dimmerView.setDimPercentageText(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Converting to float makes the product below fractional, so Math.round
                        // picks the nearest level.
                        float percentage = seekBar.getProgress();

                        // Percentage mapped onto the dim levels; a result of zero resets dimming
                        int level = Math.round(percentage * 0.16f) - 1;

                        // Worked values: progress 0 gives round(0) - 1 = -1 and resets. Progress 3
                        // gives round(0.48) - 1 = -1 and also resets. Progress 4 gives round(0.64)
                        // - 1 = 0. Progress 100 gives round(16) - 1 = 15.
                        if (level > -1) {
                            callback.onDimPressed(dimmer, level);
                        } else {
                            callback.onDimReset(dimmer);
                        }
                    }
                }

                dimmerView.setOnAction(new TurnOnAction());
                dimmerView.setOffAction(new TurnOffAction());
                dimmerView.setDimAction(new DimAction());
            }
        });

        this.viewFactories.put(5, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActuatorActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Types 5, 6 and 7 pass their actuator to the same open and close callbacks. They
                // differ only in the remaining buttons.
                Actuator actuator = (Actuator) getItem(position);

                class OpenAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorOpenPressed(actuator);
                    }
                }

                class CloseAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorClosePressed(actuator);
                    }
                }

                class StopAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorStopPressed(actuator);
                    }
                }

                ActuatorActionPickerView actuatorView = (ActuatorActionPickerView) view;

                actuatorView.setOpenAction(new OpenAction());
                actuatorView.setCloseAction(new CloseAction());
                actuatorView.setStopAction(new StopAction());
            }
        });

        this.viewFactories.put(6, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new BrelActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                BrelActuator actuator = (BrelActuator) getItem(position);

                class OpenAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorOpenPressed(actuator);
                    }
                }

                class CloseAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorClosePressed(actuator);
                    }
                }

                class StopAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorStopPressed(actuator);
                    }
                }

                // Only the Brel row has a favourite button, sent through
                // onActuatorFavouritePressed.
                class FavouriteAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorFavouritePressed(actuator);
                    }
                }

                BrelActionPickerView brelView = (BrelActionPickerView) view;

                brelView.setOpenAction(new OpenAction());
                brelView.setCloseAction(new CloseAction());
                brelView.setStopAction(new StopAction());
                brelView.setFavouriteAction(new FavouriteAction());
            }
        });

        this.viewFactories.put(7, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SomfyActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                SomfyActuator actuator = (SomfyActuator) getItem(position);

                class OpenAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorOpenPressed(actuator);
                    }
                }

                class CloseAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorClosePressed(actuator);
                    }
                }

                class MyAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActuatorMyPressed(actuator);
                    }
                }

                SomfyActionPickerView somfyView = (SomfyActionPickerView) view;

                somfyView.setOpenAction(new OpenAction());
                somfyView.setCloseAction(new CloseAction());
                // The Somfy view's stop slot is wired to MyAction, so pressing it calls
                // onActuatorMyPressed, not onActuatorStopPressed.
                somfyView.setStopAction(new MyAction());
            }
        });

        this.viewFactories.put(8, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ChimeActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                Chime chime = (Chime) getItem(position);

                // Chime rows offer a single ring action.
                class RingAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onRingPressed(chime);
                    }
                }

                ChimeActionPickerView chimeView = (ChimeActionPickerView) view;

                chimeView.setRingAction(new RingAction());
            }
        });

        this.viewFactories.put(9, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SecurityActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Types 9, 10 and 12 send arm and disarm through the same two callbacks, each with
                // its own device.
                SecurityDevice device = (SecurityDevice) getItem(position);

                class ArmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onArmPressed(device);
                    }
                }

                class DisarmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onDisarmPressed(device);
                    }
                }

                SecurityActionPickerView securityView = (SecurityActionPickerView) view;
                securityView.setArmAction(new ArmAction());
                securityView.setDisarmAction(new DisarmAction());
            }
        });

        this.viewFactories.put(10, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SirenActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                Siren siren = (Siren) getItem(position);

                class ArmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onArmPressed(siren);
                    }
                }

                class DisarmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onDisarmPressed(siren);
                    }
                }

                // Sirens add panic, arm error and activate to the shared arm and disarm pair.
                class PanicAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onPanicPressed(siren);
                    }
                }

                class ArmErrorAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onArmErrorPressed(siren);
                    }
                }

                class ActivateAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onActivatePressed(siren);
                    }
                }

                SirenActionPickerView sirenView = (SirenActionPickerView) view;
                sirenView.setArmAction(new ArmAction());
                sirenView.setDisarmAction(new DisarmAction());
                sirenView.setPanicAction(new PanicAction());
                sirenView.setArmErrorAction(new ArmErrorAction());
                sirenView.setActivateAction(new ActivateAction());
            }
        });

        this.viewFactories.put(11, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new NotificationActionView(context);
            }

            // The parameter is final so PressAction can read it. The press reports the position
            // this row had when it was last bound.
            @Override
            public void updateView(View view, final int position) {
                NotificationViewModel item = (NotificationViewModel) getItem(position);

                class PressAction implements OnClickListener {

                    private final Notification notification;

                    PressAction(Notification notification) {
                        this.notification = notification;
                    }

                    @Override
                    public void onClick(View view) {
                        callback.onNotificationPressed(notification, position);
                    }
                }

                NotificationActionView notificationView = (NotificationActionView) view;

                // The notification is read from the view model once per bind. A replaced
                // notification only reaches the listener after the row is bound again.
                notificationView.setPressAction(new PressAction(item.notification));
            }
        });

        this.viewFactories.put(12, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SecuritySystemActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                SecurityModule device = (SecurityModule) getItem(position);

                class ArmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onArmPressed(device);
                    }
                }

                class DisarmAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onDisarmPressed(device);
                    }
                }

                SecuritySystemActionPickerView securityView = (SecuritySystemActionPickerView) view;
                securityView.setArmAction(new ArmAction());
                securityView.setDisarmAction(new DisarmAction());
            }
        });

        this.viewFactories.put(13, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ZigbeeLightActionPickerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Reading the item as an Entity lets one binder serve both Zigbee classes. Dimming
                // then depends on whether the item carries a DimmerComponent.
                Entity light = (Entity) getItem(position);
                ZigbeeLightActionPickerView lightView = (ZigbeeLightActionPickerView) view;

                class TurnOnAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onOnPressed(light);
                    }
                }

                class TurnOffAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        callback.onOffPressed(light);
                    }
                }

                class DimAction implements OnSeekBarChangeListener {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only the label follows the drag. The dim command is sent on release.
                        lightView.setPercentText(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        float percentage = seekBar.getProgress();

                        // Percentage mapped onto the light's dim levels; a result of zero resets dimming
                        int level = Math.round(percentage * (((light.has(DimmerComponent.class)
                                ? light.get(DimmerComponent.class).getMaxDimLevel() : 0) + 1) / 100f)) - 1;

                        // Worked values: with a max dim level of 254 the factor is 255 / 100 =
                        // 2.55, so progress 100 gives round(255) - 1 = 254 and progress 0 gives
                        // -1, a reset. Without a DimmerComponent the factor is 0.01, so progress
                        // 49 gives round(0.49) - 1 = -1, a reset, while progress 100 gives 0.
                        if (level > -1) {
                            callback.onDimPressed(light, level);
                        } else {
                            callback.onDimReset(light);
                        }
                    }
                }

                class ColorAction implements OnClickListener {
                    @Override
                    public void onClick(View view) {
                        // Colour choice is left entirely to the callback, which receives the
                        // light.
                        callback.onColorPressed(light);
                    }
                }

                lightView.setOnAction(new TurnOnAction());
                lightView.setOffAction(new TurnOffAction());
                lightView.setDimAction(new DimAction());
                lightView.setColorAction(new ColorAction());
            }
        });
    }

    /**
     * Stores the caller's list itself, not a copy. notifyDataSetChanged then makes the list view
     * rebind its rows against it.
     */
    public final void update(List<Observable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Fourteen factories give types 0 to 13. The list view expects every type from
        // getItemViewType other than -1 to lie below this count.
        return viewFactories.size();
    }

    @Override
    public int getItemViewType(int position) {
        Observable item = getItem(position);

        // The scan returns on the first match in insertion order. An item matching both Siren and
        // a key listed after it, for example, gets 10.
        for (Class clazz : viewTypes.keySet()) {
            if (Classes.isAssignableFrom(item, clazz)) {
                return viewTypes.get(clazz);
            }
        }

        // Unmatched items also get -1, so, like DuskSensor, they render as empty views.
        return -1;
    }

    @Override
    public int getCount() {
        // Before the first update the list has no rows, so getItem and getView are not reached
        // with a null list.
        if (items == null) return 0;

        return items.size();
    }

    @Override
    public Observable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // SparseArray.get returns null for a missing key, which is how type -1 reaches the empty
        // view below.
        ViewFactory viewFactory = viewFactories.get(viewType);

        // Types without a factory, such as -1, get an empty row that the list never recycles.
        if (viewFactory == null) {
            return new View(context);
        }

        // The list view only hands back a row of the same type, so it fits the factory's casts.
        // Its tag is the item it last showed, which must stop observing before the row is bound to
        // another item. Empty rows return above this, so they never reach the tag cast.
        if (view == null) {
            view = viewFactory.createView(context);
        } else {
            ((SimpleObservable) view.getTag()).removeObserver(view);
        }

        // Binding comes after the old observer is removed, so the previous item can no longer push
        // changes into a row that now shows a different item.
        viewFactory.updateView(view, position);

        Observable item = getItem(position);

        // Registering and tagging go together: the tag is how the next reuse of this row finds the
        // item to detach from.
        item.addObserver(view);
        view.setTag(item);

        return view;
    }
}
