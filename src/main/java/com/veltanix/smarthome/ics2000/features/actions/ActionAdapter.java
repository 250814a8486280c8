/*
 * Feeds a list of action view models to an Android list, choosing one of four row views by each
 * model's runtime class. getView looks up a ViewFactory for that type and either creates a row or
 * reuses one. It moves the row's observer registration from the old model kept in the row's tag to
 * the new model. The factory then attaches a click listener that forwards the model to the
 * optional Callback; the row's content comes from the model through the observer link, not from
 * this adapter.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.adapters.ViewFactory;

import java.util.List;

public final class ActionAdapter extends BaseAdapter {
    /**
     * Must be assigned before the list asks for the count or items; getCount and getItem read it
     * directly.
     */
    public List<ActionViewModel> actions;
    /**
     * Optional; clicks are ignored while it is null. It is read at click time, so it can be set
     * after rows are bound.
     */
    public Callback callback;
    private final Context context;
    /**
     * Keyed by the TYPE_ constants, which also serve as the view types.
     */
    private SparseArray<ViewFactory> viewFactories;

    public ActionAdapter(final Context context) {
        this.context = context;

        viewFactories = new SparseArray<>(4);

        viewFactories.put(TYPE_ACTION, new ViewFactory() {
            @Override
            public View createView(final Context context) {
                return new ActionView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                // The static type here is ActionViewModel, so a click goes to the ActionViewModel
                // overload of Callback.
                final ActionViewModel viewModel = getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (callback != null) {
                            callback.onActionPressed(viewModel);
                        }
                    }
                });
            }
        });

        viewFactories.put(TYPE_DELAY, new ViewFactory() {
            @Override
            public View createView(final Context context) {
                return new ActionView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                // The cast holds because getItemViewType returns TYPE_DELAY only for
                // DelayViewModel, and it makes the click call the DelayViewModel overload.
                final DelayViewModel viewModel = (DelayViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (callback != null) {
                            callback.onActionPressed(viewModel);
                        }
                    }
                });
            }
        });

        viewFactories.put(TYPE_COLOR, new ViewFactory() {
            @Override
            public View createView(final Context context) {
                return new ColorActionView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                // As with the delay factory, the cast picks the ColorActionViewModel overload; the
                // effect factory below does the same for ColorEffectActionViewModel.
                final ColorActionViewModel viewModel = (ColorActionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (callback != null) {
                            callback.onActionPressed(viewModel);
                        }
                    }
                });
            }
        });

        viewFactories.put(TYPE_COLOR_EFFECT, new ViewFactory() {
            @Override
            public View createView(final Context context) {
                return new EffectActionView(context);
            }

            @Override
            public void updateView(final View view, final int position) {
                final ColorEffectActionViewModel viewModel = (ColorEffectActionViewModel) getItem(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (callback != null) {
                            callback.onActionPressed(viewModel);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(final int position) {
        ActionViewModel viewModel = getItem(position);

        // Each subclass gets its own type, and anything else, plain ActionViewModel included,
        // falls back to TYPE_ACTION. ColorEffectActionViewModel and ColorActionViewModel both
        // extend ActionViewModel directly, so their order here does not matter.
        if (viewModel instanceof ColorEffectActionViewModel) {
            return TYPE_COLOR_EFFECT;
        } else if (viewModel instanceof ColorActionViewModel) {
            return TYPE_COLOR;
        } else if (viewModel instanceof DelayViewModel) {
            return TYPE_DELAY;
        } else {
            return TYPE_ACTION;
        }
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public ActionViewModel getItem(final int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions serve as ids, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewFactory viewFactory = viewFactories.get(viewType);

        View actionView;
        if (convertView == null) {
            actionView = viewFactory.createView(context);
        } else {
            // A recycled row still observes the model it showed last; detaching it stops that
            // model from repainting a row that now shows another item. This relies on every row
            // having been tagged below.
            ActionViewModel oldViewModel = (ActionViewModel) convertView.getTag();
            oldViewModel.removeObserver(convertView);

            actionView = convertView;
        }

        ActionViewModel viewModel = getItem(position);
        // The tag records which model this row observes, so the next reuse can detach it.
        viewModel.addObserver(actionView);
        actionView.setTag(viewModel);
        viewFactory.updateView(actionView, position);

        return actionView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, because each view type must lie between 0 and
        // this count minus 1.
        return 4;
    }

    /**
     * One overload per model class; the static type at each call in the factories decides which
     * one runs.
     */
    public interface Callback {
        void onActionPressed(ActionViewModel viewModel);

        void onActionPressed(ColorActionViewModel viewModel);

        void onActionPressed(ColorEffectActionViewModel viewModel);

        void onActionPressed(DelayViewModel viewModel);
    }


    private static final int TYPE_ACTION = 0;
    private static final int TYPE_COLOR = 1;
    private static final int TYPE_COLOR_EFFECT = 2;
    private static final int TYPE_DELAY = 3;
}
