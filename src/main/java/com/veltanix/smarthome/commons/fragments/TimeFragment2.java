/*
 * Edits a Time value, which can be a fixed time, a sunrise or a sunset, through a
 * TimeSelectionView. newInstance stores the time in the arguments, and onCreate reads it back from
 * saved state or the arguments. The view is registered as an observer of the time only between
 * onStart and onStop. The view's listener callbacks change the offsets and then post the time.
 * Pressing the time opens TimePickerFragment, but only for a FixedTime.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.dialogs.TimePickerFragment;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.TimeSelectionView;

public final class TimeFragment2 extends DebuggableFragment implements TimeSelectionView.ViewListener {
    /**
     * It survives view recreation and is cleared only in onDestroy.
     */
    private Time time;
    private TimeSelectionView view;

    public static TimeFragment2 newInstance(Time time) {
        if (time == null) {
            // A null argument becomes the current fixed time.
            time = FixedTime.now();
        }

        // This runs before any view exists, so the view is not yet among this time's observers.
        time.post(time);

        final Bundle args = new Bundle();
        // The time is stored through putSerializable, so every Time subtype must be Serializable.
        args.putSerializable(Extras.EXTRA_TIME, time);
        final TimeFragment2 fragment = new TimeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle source = savedInstanceState == null ? getArguments() : savedInstanceState;
        // With neither bundle, the current fixed time is used. If a bundle exists but lacks the
        // key, time is null and the observer calls in onStart and onStop are skipped.
        time = source == null ? FixedTime.now() : (Time) source.getSerializable(Extras.EXTRA_TIME);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Extras.EXTRA_TIME, time);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (TimeSelectionView) inflater.inflate(R.layout.time_selection_view, container, false);
        // The offset controls are shown only for Sunrise and Sunset; a FixedTime keeps the
        // visibility set in the layout.
        if (time instanceof Sunrise || time instanceof Sunset) {
            view.offsetText.setVisibility(View.VISIBLE);
            view.offsetSeekBar.setVisibility(View.VISIBLE);
        }

        view.setViewListener(this);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (time != null) {
            time.addObserver(view);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (time != null) {
            // Removing the observer here matches the add in onStart, so the view gets no updates
            // while stopped.
            time.removeObserver(view);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onStop runs before onDestroyView, so the observer is already removed when the view is
        // dropped.
        view = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        time = null;
    }

    @Override
    public final void onTimePressed() {
        if (time instanceof FixedTime) {
            // A press on a Sunrise or Sunset does nothing. The picker is shown with the tag
            // "timePicker", and only when the context is a FragmentActivity.
            final DialogFragment dialogFragment = new TimePickerFragment();
            final Context context = getContext();
            if (context instanceof FragmentActivity) {
                dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "timePicker");
            }
        }
    }

    @Override
    public final void onOffsetValueChanged(int newValue) {
        int translate = 60; // step in minutes
        // Each seek step adds 60 to the offset, starting from -10800 at step 0. For example, 180
        // gives 0 and 200 gives 1200.
        time.offset = translate * newValue - (3600 * 3);
        time.post(time);
    }

    @Override
    public final void onRandomValueChanged(int newValue) {
        int translate = 60; // step in minutes
        // This is linear with no base: step 15 gives 900, and a non-negative step never gives a
        // negative value.
        time.randomOffset = translate * newValue;
        time.post(time);
    }
}
