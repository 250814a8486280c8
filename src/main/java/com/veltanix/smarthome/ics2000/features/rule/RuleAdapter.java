/*
 * Feeds a list view with a mixed list of Observable view models and builds each row with the
 * ViewFactory registered for the item's type number. getItemViewType finds that number by walking
 * viewTypes in insertion order. getView uses the number to pick a factory, keeps the row view
 * registered as an observer of only its current item, and then lets the factory attach a click
 * listener that passes the model to Callback. The view type count reported to the framework is the
 * number of registered factories.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.StringHolder;
import com.veltanix.smarthome.ics2000.features.actions.ActionView;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionView;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.EffectActionView;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.views.ics2000.ImageSectionHeaderView;
import com.veltanix.smarthome.views.ics2000.SectionDescriptionView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RuleAdapter extends BaseAdapter {

    /**
     * Package-visible so other code in this package can set the list. Null counts as zero rows;
     * getItem is only valid for positions below getCount.
     */
    List<Observable> items;
    private Context context;
    /**
     * A LinkedHashMap, so lookups in getItemViewType walk the keys in the order they were put.
     */
    private Map<Class, Integer> viewTypes;
    /**
     * Type number to factory; keys 0 to 8 match the numbers stored in viewTypes.
     */
    private SparseArray<ViewFactory> viewFactories;

    /**
     * Both maps are filled only here, so getViewTypeCount stays constant for the adapter's
     * lifetime, as the adapter framework requires.
     */
    RuleAdapter(Context context, final Callback callback) {
        this.context = context;
        // Put order decides matches: getItemViewType returns the first key that accepts an item.
        // ColorEffectActionViewModel (7), ColorActionViewModel (6) and NotificationViewModel (8)
        // are tried before ActionViewModel (5), and TimerViewModel (3) and TimeFrameViewModel (4)
        // before ConditionViewModel (2).
        viewTypes = new LinkedHashMap<>(9);
        viewTypes.put(SectionHeader.class, 0);
        viewTypes.put(StringHolder.class, 1);
        viewTypes.put(TimerViewModel.class, 3);
        viewTypes.put(TimeFrameViewModel.class, 4);
        viewTypes.put(ConditionViewModel.class, 2);
        viewTypes.put(ColorEffectActionViewModel.class, 7);
        viewTypes.put(ColorActionViewModel.class, 6);
        viewTypes.put(NotificationViewModel.class, 8);
        viewTypes.put(ActionViewModel.class, 5);

        viewFactories = new SparseArray<>(9);
        // Header rows report clicks with their SectionHeader. This factory and factories 2, 3 and
        // 4 call callback without a null check, so clicks on those rows need a non-null callback.
        viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ImageSectionHeaderView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // The model is captured when the row is bound, so the listener refers to this item
                // until the view is bound again.
                final SectionHeader viewModel = (SectionHeader) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemPressed(viewModel);
                    }
                });
            }
        });
        // Description rows get no click listener; updateView does nothing, so only the observer
        // link set in getView ties the view to its item.
        viewFactories.put(1, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SectionDescriptionView(context);
            }

            @Override
            public void updateView(View view, int position) {

            }
        });


        viewFactories.put(2, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ConditionView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ConditionViewModel viewModel = (ConditionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemPressed(viewModel);
                    }
                });
            }
        });

        // Timer rows cast their item to ConditionViewModel, which selects the ConditionViewModel
        // overload of Callback.
        viewFactories.put(3, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new TimerView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ConditionViewModel viewModel = (ConditionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemPressed(viewModel);
                    }
                });
            }
        });
        // Time frame rows capture a TimeFrameViewModel and pass it to whichever Callback overload
        // accepts that static type.
        viewFactories.put(4, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new TimeFrameView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final TimeFrameViewModel viewModel = (TimeFrameViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onItemPressed(viewModel);
                    }
                });
            }
        });
        // Factories 5 to 8 check callback for null first, so with a null callback a click on these
        // rows does nothing.
        viewFactories.put(5, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActionView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ActionViewModel viewModel = (ActionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemPressed(viewModel);
                        }
                    }
                });
            }
        });
        // Notification rows reuse ActionView but bind a NotificationViewModel, which selects the
        // NotificationViewModel overload of Callback.
        viewFactories.put(8, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActionView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final NotificationViewModel viewModel = (NotificationViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemPressed(viewModel);
                        }
                    }
                });
            }
        });
        viewFactories.put(6, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ColorActionView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // Unlike the other factories, this one reads the model at click time using the
                // position captured at bind time, so a click reports whatever item is at that
                // position when tapped.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ColorActionViewModel viewModel = (ColorActionViewModel) getItem(position);
                        if (callback != null) {
                            callback.onItemPressed(viewModel);
                        }
                    }
                });
            }
        });

        // Effect rows use EffectActionView and report their ColorEffectActionViewModel.
        viewFactories.put(7, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new EffectActionView(context);
            }

            @Override
            public void updateView(View view, int position) {
                final ColorEffectActionViewModel viewModel = (ColorEffectActionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemPressed(viewModel);
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: a NotificationViewModel item is tested against the keys from SectionHeader through
     * ColorActionViewModel before NotificationViewModel, and the first key that
     * Classes.isAssignableFrom accepts gives the number. An item that no key accepts gets
     * BaseAdapter's default of 0 and is bound by the section header factory.
     */
    @Override
    public int getItemViewType(int position) {
        Observable item = getItem(position);
        for (Class viewModelType : this.viewTypes.keySet()) {
            if (Classes.isAssignableFrom(item, viewModelType)) {
                return this.viewTypes.get(viewModelType);
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Observable getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework only passes a convertView created for the same view type, so the factory
        // chosen here matches any recycled view.
        final int itemViewType = getItemViewType(position);
        final ViewFactory factory = this.viewFactories.get(itemViewType);
        View view = convertView;
        // A reused view first unregisters from the Observable stored in its tag, so a recycled row
        // stops receiving updates from the item it showed before. This works because every view is
        // tagged below the first time it is bound.
        if (view == null) {
            view = factory.createView(this.context);
        } else {
            ((Observable) view.getTag()).removeObserver(view);
        }
        // The view registers with the item, then is tagged, then bound. The tag must hold the
        // current item for the next recycle, and updateView works from the position, not the tag.
        Observable observable = getItem(position);
        observable.addObserver(view);
        view.setTag(observable);
        factory.updateView(view, position);
        return view;
    }

    /**
     * Returns 9 for types 0 to 8. Every number getItemViewType can return must be below this
     * count, so a new row type needs an entry in both maps using the next free number.
     */
    @Override
    public int getViewTypeCount() {
        return this.viewFactories.size();
    }

    /**
     * Row click target. At each call site Java picks the overload from the static type of the
     * argument, not from the object's runtime class.
     */
    public interface Callback {

        void onItemPressed(SectionHeader viewModel);

        void onItemPressed(ActionViewModel viewModel);

        void onItemPressed(ColorActionViewModel viewModel);

        void onItemPressed(ColorEffectActionViewModel viewModel);

        void onItemPressed(NotificationViewModel viewModel);

        void onItemPressed(ConditionViewModel viewModel);
    }
}
