/*
 * Backs the rule edit list, which mixes section headers, descriptions, condition rows and three
 * kinds of action rows. Each item's class picks a view type by an ordered scan of viewTypes, and
 * the type picks a ViewFactory that builds the row and wires its delete and move-up clicks to the
 * Callback. When getView recycles a row, it moves the row's observer registration from its
 * previous item, kept in the view tag, to the new item. Callers assign the public items list
 * directly.
 */
package com.veltanix.smarthome.ics2000.features.rule.editing;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.StringHolder;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.editing.ActionEditView;
import com.veltanix.smarthome.ics2000.features.actions.editing.ColorActionEditView;
import com.veltanix.smarthome.ics2000.features.actions.editing.EffectActionEditView;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModel;
import com.veltanix.smarthome.views.ics2000.ImageSectionHeaderView;
import com.veltanix.smarthome.views.ics2000.SectionDescriptionView;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RuleEditAdapter extends BaseAdapter {
    /**
     * getCount treats a null list as empty; getItem assumes the list is set.
     */
    public List<Observable> items;

    private Map<Class, Integer> viewTypes;
    private SparseArray<ViewFactory> viewFactories;

    private Context context;

    public RuleEditAdapter(Context context, final Callback callback) {
        this.context = context;

        // LinkedHashMap keeps insertion order, and getItemViewType takes the first class that
        // matches. The colour models are cast to ActionViewModel in their factories, so they must
        // stay ahead of ActionViewModel, or they would match type 3 instead.
        viewTypes = new LinkedHashMap<>(6);

        viewTypes.put(ImageSectionHeaderView.class, 0);
        viewTypes.put(StringHolder.class, 1);
        viewTypes.put(ConditionViewModel.class, 2);
        viewTypes.put(ColorEffectActionViewModel.class, 5);
        viewTypes.put(ColorActionViewModel.class, 4);
        viewTypes.put(ActionViewModel.class, 3);

        // Type ids 0 to 5 are contiguous and below getViewTypeCount (6), as ListView requires.
        viewFactories = new SparseArray<>(viewTypes.size());

        viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SectionHeaderView(context);
            }

            @Override
            public void updateView(View view, int position) {

            }
        });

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
                return new ConditionEditView(context);
            }

            @Override
            public void updateView(View view, int position) {
                // The listeners are replaced on each bind, so a recycled row always acts on the
                // model it currently shows.
                ConditionEditView conditionEditView = (ConditionEditView) view;

                final ConditionViewModel conditionViewModel = (ConditionViewModel) RuleEditAdapter.this.getItem(position);

                conditionEditView.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDelete(conditionViewModel);
                    }
                });
                conditionEditView.setOnMoveUpClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUp(conditionViewModel);
                    }
                });
            }
        });

        viewFactories.put(3, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ActionEditView(context);
            }

            @Override
            public void updateView(View view, int position) {
                ActionEditView actionEditView = (ActionEditView) view;

                final ActionViewModel actionViewModel = (ActionViewModel) RuleEditAdapter.this.getItem(position);

                actionEditView.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDelete(actionViewModel);
                    }
                });
                actionEditView.setOnMoveUpClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUp(actionViewModel);
                    }
                });
            }
        });

        viewFactories.put(4, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new ColorActionEditView(context);
            }

            @Override
            public void updateView(View view, int position) {
                ColorActionEditView actionEditView = (ColorActionEditView) view;

                final ActionViewModel actionViewModel = (ActionViewModel) RuleEditAdapter.this.getItem(position);

                // The colour and effect rows expose setDeleteAction and setUpAction instead of the
                // listener setters used by ActionEditView.
                actionEditView.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDelete(actionViewModel);
                    }
                });
                actionEditView.setUpAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUp(actionViewModel);
                    }
                });
            }
        });

        viewFactories.put(5, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new EffectActionEditView(context);
            }

            @Override
            public void updateView(View view, int position) {
                EffectActionEditView actionEditView = (EffectActionEditView) view;

                final ActionViewModel actionViewModel = (ActionViewModel) RuleEditAdapter.this.getItem(position);

                actionEditView.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDelete(actionViewModel);
                    }
                });
                actionEditView.setUpAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onMoveUp(actionViewModel);
                    }
                });
            }
        });
    }

    @Override
    public final int getItemViewType(int position) {
        Observable observable = getItem(position);

        // For example, a ColorActionViewModel fails the checks for ImageSectionHeaderView,
        // StringHolder and ConditionViewModel, and then matches its own entry and gets type 4,
        // unless it also matches ColorEffectActionViewModel first.
        for (Class clazz : viewTypes.keySet()) {
            if (Classes.isAssignableFrom(observable, clazz)) {
                return viewTypes.get(clazz);
            }
        }

        // With no match, BaseAdapter's default returns 0, so such an item is drawn with the
        // section header factory.
        return super.getItemViewType(position);
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Observable getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows are reordered or deleted.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        ViewFactory viewFactory = viewFactories.get(viewType);

        // A recycled view always carries a tag, because every view this method returns gets one.
        // Detaching it stops the old item from updating a row that now shows another item.
        if (convertView == null) {
            convertView = viewFactory.createView(context);
        }
        else {
            Observable oldItem = (Observable) convertView.getTag();
            oldItem.removeObserver(convertView);
        }

        Observable newItem = getItem(position);

        // Registered before updateView, and stored as the tag so the next recycle of this view can
        // detach it.
        newItem.addObserver(convertView);
        convertView.setTag(newItem);

        viewFactory.updateView(convertView, position);

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // One view type per map entry, six in total.
        return viewTypes.size();
    }

    /**
     *  Implement to be notified of delete/move up actions
     */
    public interface Callback {
        /**
         * Overloads let the condition rows and the action rows report through the same Callback.
         */
        void onDelete(ConditionViewModel conditionViewModel);
        void onMoveUp(ConditionViewModel conditionViewModel);

        void onDelete(ActionViewModel actionViewModel);
        void onMoveUp(ActionViewModel actionViewModel);
    }
}
