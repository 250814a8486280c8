/*
 * Feeds a ListView of editable device rows, choosing one of three row views per entity and wiring
 * each row's buttons and name field to one shared Callback. The constructor fills two maps:
 * viewTypes maps a class to a type number, and viewFactories maps each type number to a factory
 * that builds a row view and binds it to a list position. getView asks getItemViewType for the
 * type, then creates or reuses a view through the matching factory. Finally it moves the view's
 * observer registration from the entity it showed last to the entity it now shows, and the view's
 * tag carries that entity between calls.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices.IActuator;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.views.ics2000.ActuatorEditView;
import com.veltanix.smarthome.views.ics2000.DeviceEditView;
import com.veltanix.smarthome.views.ics2000.GroupEditView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceControlEditAdapter extends BaseAdapter {

    /**
     * Receives every row action; the entity passed is the one bound when the row was last updated,
     * not looked up again on click.
     */
    public static interface Callback {
        public void onNameChanged(Entity entity, Editable name);
        public void onDeletePressed(Entity entity);
        public void onInvertPressed(IActuator actuator);
        public void onMoveToPressed(Entity entity);
        public void onMoveUpPressed(Entity entity);
        public void onConnectPressed(Entity entity);
        public void onEditPressed(ZigbeeLightGroup group);
    }

    private final Context context;
    /**
     * Read on every bind and count. getCount treats null as empty, but getItem and the factories
     * index it directly, so every position asked for must lie within its size.
     */
    public List<Entity> devices;
    /**
     * Invoked without a null check from each listener, so it must be set before the user can press
     * anything in a row.
     */
    public Callback callback;

    public DeviceControlEditAdapter(Context context, List<Entity> devices) {
        super();
        this.context = context;
        this.devices = devices;

        // Insertion order matters: getItemViewType walks these keys in order, so an entity
        // matching both classes gets type 2, the group row. Entities matching neither fall back to
        // type 0.
        viewTypes = new LinkedHashMap<>();
        viewTypes.put(ZigbeeLightGroup.class, 2);
        viewTypes.put(IActuator.class, 1);

        // Keys 0, 1 and 2 must cover every value getItemViewType returns, because getView looks up
        // the factory with no fallback and getViewTypeCount reports this map's size, 3.
        viewFactories = new HashMap<>(3);
        // Type 0: the plain device row with delete, rename, move up, move to room and connect.
        viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new DeviceEditView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                final DeviceEditView deviceEditView = (DeviceEditView) view;

                // Captured once per bind, so every listener created here reports the entity that
                // sat at this position when the row was bound.
                final Entity entity = devices.get(position);
                deviceEditView.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDeletePressed(entity);
                    }
                });
                // Only afterTextChanged reports; it hands over the live Editable, so the callback
                // sees the text as it stands after each edit.
                deviceEditView.setTextWatcher(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        callback.onNameChanged(entity, s);
                    }
                });
                deviceEditView.setMoveUpAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUpPressed(entity);
                    }
                });
                // The first row has nothing above it, so its move-up button is hidden: position 0
                // gives false, position 1 gives true.
                deviceEditView.setMoveUpButtonVisible(position > 0);
                deviceEditView.setMoveToRoomAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveToPressed(entity);
                    }
                });
                deviceEditView.setConnectAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConnectPressed(entity);
                    }
                });
            }
        });
        // Type 1: the same actions as type 0, plus invert, which needs the entity typed as
        // IActuator.
        viewFactories.put(1, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActuatorEditView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                final ActuatorEditView actuatorEditView = (ActuatorEditView) view;

                final Entity entity = devices.get(position);
                // The cast relies on getItemViewType having chosen type 1 only for entities that
                // match IActuator.
                final IActuator actuator = (IActuator) devices.get(position);
                actuatorEditView.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDeletePressed(entity);
                    }
                });
                actuatorEditView.setTextWatcher(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        callback.onNameChanged(entity, s);
                    }
                });
                actuatorEditView.setMoveUpAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUpPressed(entity);
                    }
                });
                actuatorEditView.setMoveUpButtonVisible(position > 0);
                actuatorEditView.setMoveToRoomAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveToPressed(entity);
                    }
                });
                actuatorEditView.setConnectAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConnectPressed(entity);
                    }
                });
                actuatorEditView.setInvertAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onInvertPressed(actuator);
                    }
                });

            }
        });
        // Type 2: the group row, which has an edit action instead of connect and passes the group
        // itself to every callback.
        viewFactories.put(2, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new GroupEditView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                final GroupEditView groupEditView = (GroupEditView) view;

                final ZigbeeLightGroup group = (ZigbeeLightGroup) devices.get(position);
                groupEditView.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDeletePressed(group);
                    }
                });
                groupEditView.setTextWatcher(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        callback.onNameChanged(group, s);
                    }
                });
                groupEditView.setMoveUpAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUpPressed(group);
                    }
                });
                groupEditView.setMoveUpButtonVisible(position > 0);
                groupEditView.setMoveToRoomAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveToPressed(group);
                    }
                });
                groupEditView.setEditAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onEditPressed(group);
                    }
                });

            }
        });
    }

    private Map<Class, Integer> viewTypes;
    private Map<Integer, ViewFactory> viewFactories;

    @Override
    public int getViewTypeCount() {
        // Fixed at 3 by the constructor; ListView requires every type returned by getItemViewType
        // to be below this count.
        return viewFactories.size();
    }

    // First registered class the entity is assignable to decides the type; 0 otherwise.
    @Override
    public int getItemViewType(int position) {
        Entity entity = getItem(position);
        for (Class type : viewTypes.keySet())
            if (Classes.isAssignableFrom(entity, type))
                return viewTypes.get(type);
        return 0;
    }

    @Override
    public Entity getItem(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        if (devices == null)
            return 0;
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewFactory factory = viewFactories.get(type);
        View view;
        // A fresh view has no tag and no observer yet. A reused view still observes the entity it
        // showed before, so it is detached first; otherwise that entity's changes would keep
        // reaching a row that now shows another entity.
        if (convertView == null) {
            view = factory.createView(context);
        } else {
            // The tag is an Entity here because this method sets one on every view it returns.
            Entity entity = (Entity) convertView.getTag();
            entity.removeObserver(convertView);
            view = convertView;
        }
        // Binding happens before observing, so the new listeners and state are in place before the
        // entity can notify the view.
        factory.updateView(view, position);

        Entity entity = getItem(position);
        entity.addObserver(view);
        // This tag is what the detach step above reads the next time this view is recycled.
        view.setTag(entity);
        return view;
    }
}
