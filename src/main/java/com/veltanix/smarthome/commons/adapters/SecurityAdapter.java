/*
 * Binds a list of security-system models to list rows, choosing each row's view by the exact
 * runtime class of the item. The constructor fills two tables: viewTypes maps a model class to a
 * type id, and viewFactories maps that id to a factory that builds the row view and wires its
 * listeners. getView looks up the type, then creates or recycles a view and lets the factory
 * rebind listeners for the current position. It then moves the view's observer registration from
 * the previous item to the new one, keeping the item in the view tag. User actions go to the
 * public callback field, and each handler ignores them while callback is null.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.utils.StringHolder;
import com.veltanix.smarthome.ics2000.features.security.SecurityControlViewModel;
import com.veltanix.smarthome.ics2000.features.security.SecuritySystemCallback;
import com.veltanix.smarthome.views.ics2000.SecuritySectionHeaderView;
import com.veltanix.smarthome.views.ics2000.controls.SecurityContactSensorView;
import com.veltanix.smarthome.views.ics2000.controls.SecurityDeviceView;
import com.veltanix.smarthome.views.ics2000.controls.SecurityMotionSensorView;
import com.veltanix.smarthome.views.ics2000.controls.SecurityRemoteView;
import com.veltanix.smarthome.views.ics2000.controls.SecuritySirenView;
import com.veltanix.smarthome.views.ics2000.controls.SecuritySystemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SecurityAdapter extends BaseAdapter {

    /**
     * Keyed by exact class, so a subclass of a listed model is not found here and falls back to
     * type 0 in getItemViewType.
     */
    private final Map<Class, Integer> viewTypes;
    /**
     * One factory per type id from 0 to 6; id 0 serves any model class absent from viewTypes.
     */
    private final Map<Integer, ViewFactory> viewFactories;
    private final Context context;

    /**
     * Null until update is first called; getCount reports 0 in that state.
     */
    private List<Observable> items;
    /**
     * Read when an event fires rather than at bind time, so it can be set or replaced after rows
     * are already shown.
     */
    public SecuritySystemCallback callback;

    public SecurityAdapter(Context context) {
        this.context = context;
        viewTypes = new HashMap<>(7);
        viewTypes.put(SecurityControlViewModel.class, 2);
        viewTypes.put(StringHolder.class, 1);
        viewTypes.put(RemoteControl.class, 4);
        viewTypes.put(ContactSensor.class, 6);
        viewTypes.put(MotionSensor.class, 5);
        viewTypes.put(Siren.class, 3);
        viewFactories = new HashMap<>(7);
        // Fallback row for unmapped model classes; a long press asks the callback to delete the
        // item at the bound position.
        viewFactories.put(0, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecurityDeviceView(context);
            }

            @Override public void updateView(final View view, final int position) {
                // The listener captures position at bind time; since getView calls updateView on
                // every bind, a recycled view gets a fresh listener with its new position.
                // Returning true consumes the long press so no click follows it.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onDeletePressed(position);
                        }
                        return true;
                    }
                });
            }
        });
        // The system panel's arm toggle and its panic, calm and resolve controls each map to one
        // callback method.
        viewFactories.put(2, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecuritySystemView(context);
            }

            @Override public void updateView(View view, final int position) {
                SecuritySystemView ssv = (SecuritySystemView)view;
                ssv.setArmDisarmAction(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (callback != null) {
                            // A checked switch arms and an unchecked one disarms, e.g. turning the
                            // switch on calls onArmPressed.
                            if (isChecked) {
                                callback.onArmPressed();
                            } else {
                                callback.onDisarmPressed();
                            }
                        }
                    }
                });
                ssv.setPanicAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null) {
                            callback.onPanicPressed();
                        }
                    }
                });
                ssv.setCalmAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null) {
                            callback.onCalmPressed();
                        }
                    }
                });
                ssv.setResolveAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null) {
                            callback.onResolvePressed();
                        }
                    }
                });
                ssv.setDeleteAction(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                    }
                });
            }
        });
        // Section header row; tapping it starts adding a device, and the position is not used.
        viewFactories.put(1, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecuritySectionHeaderView(context);
            }

            @Override public void updateView(View view, int position) {
                SecuritySectionHeaderView ssh = (SecuritySectionHeaderView)view;
                ssh.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null) {
                            callback.onAddDevicePressed();
                        }
                    }
                });
            }
        });
        // The remote, siren, motion and contact rows below use the same long-press delete wiring
        // as type 0 and differ only in the view they create.
        viewFactories.put(4, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecurityRemoteView(context);
            }

            @Override public void updateView(final View view, final int position) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onDeletePressed(position);
                        }
                        return true;
                    }
                });
            }
        });
        viewFactories.put(3, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecuritySirenView(context);
            }

            @Override public void updateView(final View view, final int position) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onDeletePressed(position);
                        }
                        return true;
                    }
                });
            }
        });
        viewFactories.put(5, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecurityMotionSensorView(context);
            }

            @Override public void updateView(final View view, final int position) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onDeletePressed(position);
                        }
                        return true;
                    }
                });
            }
        });
        viewFactories.put(6, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SecurityContactSensorView(context);
            }

            @Override public void updateView(final View view, final int position) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onDeletePressed(position);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Keeps the caller's list by reference, so later changes to it reach the rows only after
     * another notifyDataSetChanged.
     */
    public void update(List<Observable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Example: a MotionSensor item maps to 5 and gets a SecurityMotionSensorView; an item whose
     * class is not in viewTypes maps to 0.
     */
    @Override public int getItemViewType(int position) {
        Observable o = getItem(position);
        Integer viewType = viewTypes.get(o.getClass());
        if (viewType != null) {
            return viewType;
        }
        return 0;
    }

    /**
     * Must exceed the highest type id, 6, because ListView keeps one recycle pool per type and
     * indexes the pools by type id.
     */
    @Override public int getViewTypeCount() {
        return 7;
    }

    @Override public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override public Observable getItem(int position) {
        // Throws if position is out of range or items is null; the list framework only asks for
        // positions below getCount.
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewFactory vf = viewFactories.get(viewType);
        // A freshly created view has no tag yet, so there is no previous item to detach.
        if (convertView == null) {
            convertView = vf.createView(context);
        } else {
            // A recycled view always carries the item it was last bound to, because every return
            // from this method sets the tag. Detaching that item keeps it from reaching a row that
            // now shows another item.
            Observable oldItem = (Observable)convertView.getTag();
            oldItem.removeObserver(convertView);
        }
        vf.updateView(convertView, position);
        Observable newItem = getItem(position);
        // Registers the row as an observer of the item it now shows; the tag set next is what the
        // following recycle detaches.
        newItem.addObserver(convertView);
        convertView.setTag(newItem);
        return convertView;
    }
}
