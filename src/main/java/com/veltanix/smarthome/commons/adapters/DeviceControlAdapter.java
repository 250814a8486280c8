/*
 * Builds the rows of an Android device list: for each model it picks a row type, a view class and
 * the wiring that turns button and slider presses into ControlCallback or ContextCallback calls.
 * getView asks getItemViewType for a type number and looks up the ViewFactory registered under it.
 * It creates a view unless a reusable non-connect view is passed in, then binds it: the view
 * becomes an observer of the model, the model is stored in its tag, and updateView sets listeners
 * that capture that model. Type numbers come from a fixed order of checks: FutureDevice, then
 * unpaired Device, then the ordered viewTypes table, then 0. The callback fields and the
 * viewModels list are public; the callbacks are read at press time and the list at bind time.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.FutureDevice;
import com.veltanix.smarthome.commons.models.devices.IActuator;
import com.veltanix.smarthome.commons.models.devices.ISecurityDevice;
import com.veltanix.smarthome.commons.models.devices.ISwitch;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.zigbee.PowerMeter;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeRemote;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.views.ics2000.controls.ActuatorControlView;
import com.veltanix.smarthome.views.ics2000.controls.BrelActuatorControlView;
import com.veltanix.smarthome.views.ics2000.controls.ChimeControlView;
import com.veltanix.smarthome.views.ics2000.controls.ConnectDeviceView;
import com.veltanix.smarthome.views.ics2000.controls.DeviceView;
import com.veltanix.smarthome.views.ics2000.controls.DimmerControlView;
import com.veltanix.smarthome.views.ics2000.controls.PowerMeterControlView;
import com.veltanix.smarthome.views.ics2000.controls.SecurityDeviceControlView;
import com.veltanix.smarthome.views.ics2000.controls.SirenControlView;
import com.veltanix.smarthome.views.ics2000.controls.SomfyActuatorControlView;
import com.veltanix.smarthome.views.ics2000.controls.SwitchControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeSensorView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw Class keys and raw ViewFactory values are used throughout, which is why unchecked and
 * raw-type warnings are silenced for the whole class.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public final class DeviceControlAdapter extends BaseAdapter {
    // Receives each press that acts on a device. The row factories below wire their buttons or
    // sliders to these methods, passing the model captured when the row was bound. A slider sends
    // onDimStart when touched, onDimPressed with finish false while dragging, then one final
    // onDimPressed with finish true (or an off press) on release, followed by onDimStop.
    public interface ControlCallback {
        void onOnPressed(ISwitch device);
        void onOffPressed(ISwitch device);

        void onDimPressed(ZigbeeLight device, int level, boolean finish);

        void onOnPressed(ZigbeeLightGroup device);
        void onOffPressed(ZigbeeLightGroup device);
        void onDimPressed(ZigbeeLightGroup device, int level, boolean finish);
        void onDimStart();
        void onDimStop();

        void onColorPressed(ZigbeeLight device);
        void onColorPressed(ZigbeeLightGroup light);

        void onOpenPressed(IActuator device);
        void onClosePressed(IActuator device);
        void onStopPressed(IActuator device);

        void onFavouritePressed(BrelActuator device);

        void onArmPressed(ISecurityDevice device);
        void onDisarmPressed(ISecurityDevice device);

        void onDimPressed(Dimmer device, int level, boolean finish);

        void onDimPressed(PowerMeter device, int level, boolean finish);

        void onRefreshTemperaturePressed(ZigbeeSensor device);

        void onRefreshHumidityPressed(ZigbeeSensor device);

        void onRingPressed(Chime device);

        void onArmErrorPressed(Siren device);
        void onActivatePressed(Siren device);
        void onPanicPressed(Siren device);
    }

    // Receives presses that do not command a device: the connect button on an unpaired device's
    // row, and whole-row taps on the plain DeviceView rows of types 0, 9, 12 and 15, which carry
    // no model argument.
    public interface ContextCallback {
        void onConnectPressed(Entity entity);

        void onZigbeeRemotePressed();
        void onPassiveDevicePressed();
        void onUnknownDevicePressed();
        void onFutureDevicePressed();
    }

    // Listeners read this field when a press happens, not when the row is bound, so assigning a
    // new callback takes effect on rows already on screen. The no-op default lets presses arrive
    // before a callback is set; the calls have no null check, so assigning null makes the next
    // press throw.
    public ControlCallback controlCallback = new EmptyCallback();
    // Same rule as controlCallback: read at press time, a no-op by default, and a null value makes
    // the next connect press or row tap throw.
    public ContextCallback contextCallback = new EmptyContextCallback();

    // Rows shown by the list; getCount treats null as empty. After replacing or changing it,
    // notifyDataSetChanged has to be called so the list asks again for the count and the rows.
    public List<? extends Observable> viewModels;

    // Passed to every factory's createView, so new rows use this context rather than the parent's.
    private final Context context;
    // Maps a model class to a row type. getItemViewType tests the entries in insertion order and
    // the first match wins, so the LinkedHashMap order is part of the behaviour. Several classes
    // may share one type.
    private Map<Class, Integer> viewTypes;
    // Maps a row type to the factory that builds and binds that row; it holds one entry per type
    // counted by getViewTypeCount.
    private Map<Integer, ViewFactory> viewFactories;

    public DeviceControlAdapter(Context context) {
        this.context = context;

        // Order matters here. Concrete classes come first and the interfaces IActuator and ISwitch
        // come last, so a class listed above that also implements one of them keeps its own type
        // instead of falling through to the generic actuator or switch row.
        viewTypes = new LinkedHashMap<Class, Integer>();
        viewTypes.put(ZigbeeLight.class, 14);
        viewTypes.put(ZigbeeLightGroup.class, 11);
        viewTypes.put(ZigbeeRemote.class, 12);
        viewTypes.put(ZigbeeSensor.class, 13);
        viewTypes.put(PowerMeter.class, 16);
        viewTypes.put(BrelActuator.class, 7);
        viewTypes.put(SomfyActuator.class, 8);
        viewTypes.put(Chime.class, 4);
        viewTypes.put(Siren.class, 5);
        viewTypes.put(FutureDevice.class, 15);
        // Six classes from the _433 package share type 9, a plain DeviceView row whose tap goes to
        // onPassiveDevicePressed and exposes no controls.
        viewTypes.put(MotionSensor.class, 9);
        viewTypes.put(DuskSensor.class, 9);
        viewTypes.put(ContactSensor.class, 9);
        viewTypes.put(Doorbell.class, 9);
        viewTypes.put(WallSwitch.class, 9);
        viewTypes.put(RemoteControl.class, 9);
        viewTypes.put(SecurityDevice.class, 6);
        // Reached only by models that none of the class entries above accepted; such an item is
        // then bound by factory 3.
        viewTypes.put(IActuator.class, 3);
        viewTypes.put(Dimmer.class, 2);
        viewTypes.put(ISwitch.class, 1);

        // Registers one factory for each of the 17 type numbers 0 to 16, so the lookup in getView
        // finds a factory for any value getItemViewType returns. Type 10 is registered here but
        // absent from viewTypes, because the pairing check chooses it.
        viewFactories = new HashMap<Integer, ViewFactory>(17);
        // Row for models reached through the ISwitch entry: two buttons, each forwarding the
        // captured item to the ISwitch on or off callback.
        viewFactories.put(1, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SwitchControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // The model is read at bind time and captured by the listeners, so a press acts on
                // the item this view showed when it was last bound. getView calls updateView again
                // for a reused view, which sets listeners for its new item.
                final ISwitch _switch = (ISwitch) getItem(position);
                SwitchControlView switchView = ((SwitchControlView)view);
                switchView.setOnPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOnPressed(_switch);
                    }
                });
                switchView.setOffPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOffPressed(_switch);
                    }
                });
            }
        });
        // Dimmer rows combine on and off buttons with a slider whose progress is scaled by toLevel
        // at 0.16 per step.
        viewFactories.put(2, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new DimmerControlView(context);
            }
            @Override
            public void updateView(View view, int position) {
                final Dimmer dimmer = (Dimmer) getItem(position);
                DimmerControlView dimView = ((DimmerControlView)view);
                dimView.setOnPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOnPressed(dimmer);
                    }
                });
                dimView.setOffPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOffPressed(dimmer);
                    }
                });
                dimView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress set from code, rather than by the user dragging, reports
                        // fromUser false and sends nothing.
                        if (!fromUser)
                            return;

                        int level = toLevel(progress);
                        // While dragging, a level of 0 sends nothing; turning off only happens on
                        // release. The level sent is one below the computed one, so the smallest
                        // nonzero computed level, 1, goes out as 0.
                        if (level > 0)
                            controlCallback.onDimPressed(dimmer, level - 1 , false);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        controlCallback.onDimStart();
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release the final position is sent once with finish true, or as an
                        // off press when it rounds to level 0.
                        int level = toLevel(seekBar.getProgress());
                        if (level > 0)
                            controlCallback.onDimPressed(dimmer, level - 1, true);
                        else
                            controlCallback.onOffPressed(dimmer);
                        // Runs after the final command in both branches, closing the onDimStart
                        // bracket opened on touch.
                        controlCallback.onDimStop();
                    }
                    private int toLevel(int progress) {
                        // Scales progress by 0.16 and rounds. Progress 100 gives 16, sent as 15.
                        // Progress 3 gives round(0.48) = 0, treated as off on release. Progress 4
                        // gives round(0.64) = 1, sent as 0.
                        return Math.round(progress * 0.16F);
                    }
                });
            }
        });
        // ZigbeeLight rows add a colour button to the dimmer pattern and use a finer scale in
        // toLevel.
        viewFactories.put(14, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ZigbeeLightControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ZigbeeLight zigbeeLight = (ZigbeeLight) getItem(position);
                final ZigbeeLightControlView lightView = (ZigbeeLightControlView)view;
                lightView.setOnPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        controlCallback.onOnPressed(zigbeeLight);
                    }
                });
                lightView.setOffPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        controlCallback.onOffPressed(zigbeeLight);
                    }
                });
                lightView.setColorPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The colour press passes only the light; no value is read from the view.
                        controlCallback.onColorPressed(zigbeeLight);
                    }
                });
                lightView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(!fromUser)
                            return;
                        int level = toLevel(progress);
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeeLight, level - 1
                                    , false);
                    }
                    @Override public void onStartTrackingTouch(SeekBar seekBar) {
                        controlCallback.onDimStart();
                    }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) {
                        int level = toLevel(seekBar.getProgress());
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeeLight, level - 1
                                    , true);
                        else
                            controlCallback.onOffPressed(zigbeeLight);
                        controlCallback.onDimStop();
                    }

                    private int toLevel(int progress) {
                        // Scales progress by 2.55 and rounds. Progress 100 gives 255, sent as 254.
                        // Progress 1 gives 3, sent as 2. Only progress 0 gives level 0, so only
                        // releasing at 0 sends off.
                        return Math.round(progress * 2.55F);
                    }
                });
            }

        });
        // Same view class as type 14 but a separate type number, so the list recycles group rows
        // only into group rows and light rows only into light rows. Presses go to the
        // ZigbeeLightGroup overloads.
        viewFactories.put(11, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ZigbeeLightControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ZigbeeLightGroup zigbeeLightGroup = (ZigbeeLightGroup) getItem(position);
                final ZigbeeLightControlView lightView = (ZigbeeLightControlView)view;
                lightView.setOnPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        controlCallback.onOnPressed(zigbeeLightGroup);
                    }
                });
                lightView.setOffPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        controlCallback.onOffPressed(zigbeeLightGroup);
                    }
                });
                lightView.setColorPressedListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        controlCallback.onColorPressed(zigbeeLightGroup);
                    }
                });
                lightView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(!fromUser)
                            return;
                        int level = toLevel(progress);
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeeLightGroup, level - 1, false);
                    }
                    @Override public void onStartTrackingTouch(SeekBar seekBar) {
                        controlCallback.onDimStart();
                    }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) {
                        int level = toLevel(seekBar.getProgress());
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeeLightGroup, level - 1, true);
                        else
                            controlCallback.onOffPressed(zigbeeLightGroup);

                        controlCallback.onDimStop();
                    }
                    private int toLevel(int progress) {
                        return Math.round(progress * 2.55F);
                    }
                });
            }
        });
        // Sensor rows only have two refresh actions, each passing the captured sensor to its own
        // callback.
        viewFactories.put(13, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ZigbeeSensorView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ZigbeeSensor sensor = (ZigbeeSensor) getItem(position);
                final ZigbeeSensorView zigbeeSensorView = (ZigbeeSensorView) view;
                zigbeeSensorView.setRefreshTemperatureAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onRefreshTemperaturePressed(sensor);
                    }
                });

                zigbeeSensorView.setRefreshHumidityAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onRefreshHumidityPressed(sensor);
                    }
                });
            }
        });
        // Generic actuator row for models mapped through the IActuator entry. Open, close and stop
        // each call the IActuator callbacks with the captured item.
        viewFactories.put(3, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActuatorControlView(context);
            }
            @Override
            public void updateView(View view, int position) {
                final Actuator actuator = (Actuator) getItem(position);
                ActuatorControlView actuatorControlView = (ActuatorControlView) view;
                actuatorControlView.setOpenPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOpenPressed(actuator);
                    }
                });
                actuatorControlView.setClosePressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onClosePressed(actuator);
                    }
                });
                actuatorControlView.setStopPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onStopPressed(actuator);
                    }
                });
            }
        });
        // Brel rows add a favourite button whose press goes to onFavouritePressed. Open, close and
        // stop use the shared IActuator callbacks.
        viewFactories.put(7, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new BrelActuatorControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final BrelActuator actuator = (BrelActuator) getItem(position);
                BrelActuatorControlView actuatorControlView = (BrelActuatorControlView) view;
                actuatorControlView.setOpenPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOpenPressed(actuator);
                    }
                });
                actuatorControlView.setClosePressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onClosePressed(actuator);
                    }
                });
                actuatorControlView.setFavouritePressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onFavouritePressed(actuator);
                    }
                });
                actuatorControlView.setStopPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onStopPressed(actuator);
                    }
                });
            }
        });
        // Somfy rows use their own view class but the same three IActuator callbacks as the
        // generic actuator row.
        viewFactories.put(8, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SomfyActuatorControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final SomfyActuator actuator = (SomfyActuator) getItem(position);
                SomfyActuatorControlView actuatorControlView = (SomfyActuatorControlView) view;
                actuatorControlView.setOpenPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOpenPressed(actuator);
                    }
                });
                actuatorControlView.setClosePressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onClosePressed(actuator);
                    }
                });
                actuatorControlView.setStopPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onStopPressed(actuator);
                    }
                });
            }
        });
        // Models mapped to SecurityDevice land here; arm and disarm pass the captured item typed
        // as ISecurityDevice.
        viewFactories.put(6, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SecurityDeviceControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ISecurityDevice device = (ISecurityDevice) getItem(position);
                SecurityDeviceControlView controlView = (SecurityDeviceControlView) view;
                controlView.setArmPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onArmPressed(device);
                    }
                });
                controlView.setDisarmPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onDisarmPressed(device);
                    }
                });
            }
        });
        // A single ring button; the captured chime is passed to onRingPressed.
        viewFactories.put(4, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ChimeControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final Chime device = (Chime) getItem(position);
                ChimeControlView controlView = (ChimeControlView) view;
                controlView.setRingPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onRingPressed(device);
                    }
                });
            }
        });
        // Siren rows have five actions. Arm and disarm go through the ISecurityDevice callbacks,
        // while panic, arm error and activate use the Siren-specific ones.
        viewFactories.put(5, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SirenControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final Siren device = (Siren) getItem(position);
                SirenControlView controlView = (SirenControlView) view;
                controlView.setArmPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onArmPressed(device);
                    }
                });
                controlView.setDisarmPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onDisarmPressed(device);
                    }
                });
                controlView.setPanicPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onPanicPressed(device);
                    }
                });
                controlView.setArmErrorPressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onArmErrorPressed(device);
                    }
                });
                controlView.setActivatePressed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onActivatePressed(device);
                    }
                });
            }
        });
        // Built for any unpaired Device that is not a FutureDevice. getView drops a recycled
        // ConnectDeviceView instead of reusing it, so rows of this type get a freshly created view
        // on each bind.
        viewFactories.put(10, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ConnectDeviceView(context);
            }

            @Override
            public void updateView(View view, int position) {
                ConnectDeviceView connectDeviceView = (ConnectDeviceView)view;
                final Observable observable = getItem(position);
                connectDeviceView.setConnectPressListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pairing check in getItemViewType returns 10, and only for a
                        // Device, so this test passes for each row bound here. The Device is
                        // handed over as an Entity.
                        if (observable instanceof Device)
                            contextCallback.onConnectPressed((Device) observable);
                    }
                });
            }
        });
        // Type 15 is returned by getItemViewType for every FutureDevice, before the map is
        // consulted.
        viewFactories.put(15, new ViewFactory() {
            @Override
            public View createView(Context context) {
                // The subtitle is switched off once, at creation. updateView leaves it alone, so a
                // reused row keeps that setting.
                DeviceView deviceView = new DeviceView(context);
                deviceView.setShowSubtitle(false);
                return deviceView;
            }

            @Override
            public void updateView(View view, int position) {
                DeviceView deviceView = (DeviceView)view;
                // The whole row is the click target, and the tap carries no model; it only reports
                // that a future device was pressed.
                deviceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextCallback.onFutureDevicePressed();
                    }
                });
            }
        });
        // The fallback row for models that match nothing.
        viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                DeviceView deviceView = new DeviceView(context);
                deviceView.setShowSubtitle(false);
                return deviceView;
            }

            @Override
            public void updateView(View view, int position) {
                // The tap reports only that an unknown device was pressed; the model is not
                // passed.
                DeviceView deviceView = (DeviceView)view;
                deviceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextCallback.onUnknownDevicePressed();
                    }
                });
            }
        });
        // Plain row for the six passive classes mapped to 9. It is set up like types 0, 12 and 15
        // and differs only in the callback a tap calls.
        viewFactories.put(9, new ViewFactory() {
            @Override
            public View createView(Context context) {
                DeviceView deviceView = new DeviceView(context);
                deviceView.setShowSubtitle(false);
                return deviceView;
            }

            @Override
            public void updateView(View view, int position) {
                DeviceView deviceView = (DeviceView)view;
                deviceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextCallback.onPassiveDevicePressed();
                    }
                });
            }
        });
        // Row for ZigbeeRemote models; a tap calls onZigbeeRemotePressed without passing the
        // model.
        viewFactories.put(12, new ViewFactory() {
            @Override
            public View createView(Context context) {
                DeviceView deviceView = new DeviceView(context);
                deviceView.setShowSubtitle(false);
                return deviceView;
            }

            @Override
            public void updateView(View view, int position) {
                DeviceView deviceView = (DeviceView)view;
                deviceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextCallback.onZigbeeRemotePressed();
                    }
                });
            }
        });

        // Power meter rows follow the dimmer pattern with the 2.55 scale. On and off go through
        // the overloads that accept a PowerMeter, and dimming goes through
        // onDimPressed(PowerMeter, ...).
        viewFactories.put(16, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new PowerMeterControlView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final PowerMeter zigbeePowerSocket = (PowerMeter) getItem(position);
                PowerMeterControlView powerMeterControlView = (PowerMeterControlView) view;
                powerMeterControlView.setOnPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOnPressed(zigbeePowerSocket);
                    }
                });
                powerMeterControlView.setOffPressedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlCallback.onOffPressed(zigbeePowerSocket);
                    }
                });
                powerMeterControlView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!fromUser)
                            return;

                        // As in the other sliders, a level of 0 while dragging sends nothing; only
                        // the release sends off.
                        int level = toLevel(progress);
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeePowerSocket, level - 1, false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        controlCallback.onDimStart();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int level = toLevel(seekBar.getProgress());
                        if (level > 0)
                            controlCallback.onDimPressed(zigbeePowerSocket, level - 1, true);
                        else
                            controlCallback.onOffPressed(zigbeePowerSocket);
                        controlCallback.onDimStop();
                    }

                    // Same 2.55 scale as the light rows: progress 20 gives 51, sent as 50.
                    private int toLevel(int progress) {
                        return Math.round(progress * 2.55F);
                    }
                });
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every value getItemViewType returns. 17 covers types 0 to 16, and
        // the list keeps a separate pool of recycled views for each type.
        return 17;
    }

    // Picks one of the 17 types, 0 to 16, that viewFactories covers. FutureDevice is tested before
    // pairing, so it returns 15 even when unpaired and never reaches the connect view. Any other
    // Device that is not paired gets 10, which appears only here and not in viewTypes. A model
    // that matches no entry falls back to 0.
    @Override
    public int getItemViewType(int position) {
        Observable obs = getItem(position);
        if(obs instanceof FutureDevice)
            return 15;
        // Unpaired devices get the connect view
        if(obs instanceof Device && !((Device)obs).isPaired())
            return 10;
        // viewTypes is walked in insertion order, and the first class accepted by
        // Classes.isAssignableFrom decides the type, so a model matching several entries gets the
        // earliest one.
        for (Class model : viewTypes.keySet()) {
            if (Classes.isAssignableFrom(obs, model)) {
                return viewTypes.get(model);
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so no rows are requested in that state.
        if(this.viewModels == null)
            return 0;
        return viewModels.size();
    }

    @Override
    public Observable getItem(int i) {
        // There is no null check here; this relies on getCount returning 0 for a null list. An
        // index outside the list throws from List.get.
        return viewModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids shift whenever items are inserted, removed or
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same type number picks the factory here and, on the list's side, the pool from which
        // convertView was taken.
        int viewType = getItemViewType(position);
        // Never null, since viewFactories holds an entry for each type 0 to 16.
        ViewFactory factory = viewFactories.get(viewType);
        // A view is reused only when it exists and is not a ConnectDeviceView. A recycled connect
        // view is detached from its model and dropped, and a new view of the requested type is
        // built. A reused view is first
        // detached from the model stored in its tag, so that model no longer updates a row that
        // now shows another item. The tag is cast to Entity, so every model shown here must be an
        // Entity or this cast throws.
        if(convertView == null || convertView instanceof ConnectDeviceView) {
            if(convertView != null)
                ((Entity)convertView.getTag()).removeObserver(convertView);
            // The new view then goes through the same observer, tag and listener binding as a
            // reused one.
            convertView = factory.createView(context);
        }
        else
            ((Entity)convertView.getTag()).removeObserver(convertView);

        Observable obs = getItem(position);
        // Registers the view for changes to its model. The tag set next is what the next reuse
        // detaches, so these two steps must stay paired.
        obs.addObserver(convertView);
        convertView.setTag(obs);
        // Listeners are bound last, after the observer and tag are in place, and they capture the
        // model at this position.
        factory.updateView(convertView, position);
        return convertView;
    }

    // Default ControlCallback in which every method does nothing, so presses made before a real
    // callback is assigned are dropped.
    private static final class EmptyCallback implements ControlCallback {
        @Override public void onOnPressed(ISwitch device) {}
        @Override public void onOffPressed(ISwitch device) {}
        @Override public void onDimPressed(ZigbeeLight device, int level, boolean finish) {}
        @Override public void onOnPressed(ZigbeeLightGroup device) {}
        @Override public void onOffPressed(ZigbeeLightGroup device) {}
        @Override public void onDimPressed(ZigbeeLightGroup device, int level, boolean finish) {}
        @Override public void onDimStart() {}
        @Override public void onDimStop() {}
        @Override public void onColorPressed(ZigbeeLight device) {}
        @Override public void onColorPressed(ZigbeeLightGroup zigbeeLightGroup) {}
        @Override public void onOpenPressed(IActuator device) {}
        @Override public void onClosePressed(IActuator device) {}
        @Override public void onStopPressed(IActuator device) {}
        @Override public void onFavouritePressed(BrelActuator device) {}
        @Override public void onArmPressed(ISecurityDevice device) {}
        @Override public void onDisarmPressed(ISecurityDevice device) {}
        @Override public void onDimPressed(Dimmer device, int level, boolean finish) {}
        @Override public void onDimPressed(PowerMeter device, int level, boolean finish) {}
        @Override public void onRefreshTemperaturePressed(ZigbeeSensor device) {}
        @Override public void onRefreshHumidityPressed(ZigbeeSensor device) {}
        @Override public void onRingPressed(Chime device) {}
        @Override public void onArmErrorPressed(Siren device) {}
        @Override public void onActivatePressed(Siren device) {}
        @Override public void onPanicPressed(Siren device) {}
    }

    // Default ContextCallback with empty methods, which drops connect presses and row taps until a
    // real callback is assigned.
    private static final class EmptyContextCallback implements ContextCallback {
        @Override
        public void onConnectPressed(Entity entity) {}

        @Override
        public void onZigbeeRemotePressed() {}
        @Override
        public void onPassiveDevicePressed() {}
        @Override
        public void onUnknownDevicePressed() {}
        @Override
        public void onFutureDevicePressed() {}
    }
}
