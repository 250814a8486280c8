/*
 * Maps each settings-screen model to a row view by its exact runtime class and forwards user input
 * from those rows to the public callback. As in the security adapter, there is a class-to-type
 * table and a type-to-factory table. getView creates or recycles a row, has the factory rebind
 * listeners for the current item, and moves the row's observer registration from the previous item
 * to the new one through the view tag. Each listener set here checks that callback is set and that
 * the setting is enabled when the event arrives.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;
import com.veltanix.smarthome.commons.models.settings.DetailSetting;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.veltanix.smarthome.commons.views.items.ButtonSettingView;
import com.veltanix.smarthome.commons.views.items.SettingView;
import com.veltanix.smarthome.commons.views.items.SpinnerSettingView;
import com.veltanix.smarthome.commons.views.items.SwitchSettingView;
import com.veltanix.smarthome.ics2000.features.settings.SettingsFragment;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsAdapter extends BaseAdapter {

    /**
     * Exact-class lookup: every item must be one of these six classes, because getItemViewType
     * unboxes the result and a class that is not listed yields null, which throws
     * NullPointerException.
     */
    private final Map<Class, Integer> viewTypes;
    private final Map<Integer, ViewFactory> viewFactories;
    private final Context context;
    /**
     * Public and assigned directly; nothing here calls notifyDataSetChanged when it changes, and
     * getCount treats null as empty.
     */
    public List<Observable> items;
    public SettingsFragment.Callback callback;

    public SettingsAdapter(Context context) {
        this.context = context;
        viewTypes = new HashMap<>(6);
        viewTypes.put(SectionHeader.class, 0);
        viewTypes.put(Setting.class, 1);
        viewTypes.put(ButtonSetting.class, 2);
        viewTypes.put(DetailSetting.class, 3);
        viewTypes.put(SwitchSetting.class, 4);
        viewTypes.put(SpinnerSetting.class, 5);
        viewFactories = new HashMap<>(6);
        viewFactories.put(0, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SectionHeaderView(context);
            }

            // Headers take no input, so binding sets no listener.
            @Override public void updateView(View view, int position) {

            }
        });
        viewFactories.put(1, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SettingView(context);
            }

            @Override public void updateView(View view, int position) {
                final Setting setting = (Setting)getItem(position);
                // Settings that are not clickable get a null listener, which also clears one left
                // on a recycled view. Enabled state is checked again on each click, so a setting
                // disabled after binding ignores taps.
                view.setOnClickListener(setting.clickable ? new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null && setting.isEnabled()) {
                            callback.onSettingPressed(setting);
                        }
                    }
                } : null);
            }
        });
        viewFactories.put(2, new ViewFactory() {
            @Override public View createView(Context context) {
                return new ButtonSettingView(context);
            }

            @Override public void updateView(View view, int position) {
                final ButtonSetting buttonSetting = (ButtonSetting)getItem(position);
                // Enabled state is checked twice: at bind time to decide whether any listener is
                // attached at all, and again on each click.
                view.setOnClickListener(buttonSetting.isEnabled() ? new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callback != null && buttonSetting.isEnabled()) {
                            callback.onButtonPressed(buttonSetting);
                        }
                    }
                } : null);
            }
        });
        viewFactories.put(4, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SwitchSettingView(context);
            }

            @Override public void updateView(View view, int position) {
                final SwitchSetting switchSetting = (SwitchSetting) getItem(position);
                SwitchSettingView switchSettingView = (SwitchSettingView) view;
                // The listener is replaced on each bind, so a recycled switch reports changes
                // against the setting it now shows.
                switchSettingView.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (callback != null && switchSetting.isEnabled()) {
                            callback.onCheckedChanged(switchSetting, isChecked);
                        }
                    }
                });
            }
        });
        viewFactories.put(5, new ViewFactory() {
            @Override public View createView(Context context) {
                return new SpinnerSettingView(context);
            }

            @Override public void updateView(View view, int position) {
                final SpinnerSetting sp = (SpinnerSetting)getItem(position);
                SpinnerSettingView ssv = (SpinnerSettingView)view;
                ssv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // This position is the selected spinner entry and shadows the row position of
                    // updateView.
                    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (callback != null && sp.isEnabled()) {
                            callback.onItemSelected(sp, position);
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    @Override public int getItemViewType(int position) {
        Observable o = getItem(position);
        // Example: a SwitchSetting maps to 4 and is drawn by a SwitchSettingView.
        return viewTypes.get(o.getClass());
    }

    @Override public int getViewTypeCount() {
        // Six types, ids 0 to 5, matching the entries put into viewTypes.
        return viewTypes.size();
    }

    @Override public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override public Observable getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewFactory vf = viewFactories.get(viewType);
        if (convertView == null) {
            convertView = vf.createView(context);
        } else {
            // Every view returned below has its tag set, so a recycled view always holds its
            // previous item to detach.
            Observable oldItem = (Observable) convertView.getTag();
            oldItem.removeObserver(convertView);
        }
        vf.updateView(convertView, position);
        Observable newItem = getItem(position);
        newItem.addObserver(convertView);
        convertView.setTag(newItem);
        return convertView;
    }
}
