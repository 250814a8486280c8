/*
 * Shows the daylight-saving offset as a seek bar with an HH:MM label and reports the chosen step
 * to its host activity. The starting step comes from the arguments or from saved state. Each move
 * updates the label, but only releasing the bar calls the listener, so the host sees the final
 * step rather than every intermediate one.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.utils.Extras;

import java.util.Locale;

public final class DayLightSavingFragment extends DebuggableFragment implements SeekBar.OnSeekBarChangeListener {

    private TextView label;
    private SeekBar seekBar;
    private int progress;
    /**
     * This is the host activity when it implements ViewListener; it is null otherwise and after
     * detach.
     */
    private ViewListener listener;

    public static DayLightSavingFragment newInstance(int progress) {
        Bundle arguments = new Bundle();
        arguments.putInt(Extras.EXTRA_VALUE, progress);

        DayLightSavingFragment fragment = new DayLightSavingFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ViewListener) {
            listener = (ViewListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        // Saved state takes priority over the arguments, so a rotation keeps the dragged position.
        Bundle bundle = savedBundleState;
        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            progress = bundle.getInt(Extras.EXTRA_VALUE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedBundleState) {
        super.onSaveInstanceState(savedBundleState);

        // This reads the seek bar itself, so it relies on the view having been created.
        savedBundleState.putInt(Extras.EXTRA_VALUE, seekBar.getProgress());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleState) {
        final View rootView = inflater.inflate(R.layout.day_light_saving_view, container, false);

        // Initialize the views and their listeners
        label = (TextView) rootView.findViewById(R.id.value);

        seekBar = (SeekBar) rootView.findViewById(R.id.offset_seek_bar);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        // Each step is 30 × 60 = 1800 units handed to Time. Step 3 gives 5400, which is split into
        // hours and minutes and zero-padded as %02d:%02d.
        int offset = progress * 30 * 60;
        int hours = Time.toHours(offset);
        int minutes = Time.toMinutes(offset);
        label.setText(String.format(Locale.US, "%02d:%02d", hours, minutes));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        updateView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // This is called only on release, so the activity's offset changes once per drag.
            listener.onProgressChanged(progress);
        }
    }

    public interface ViewListener {
        void onProgressChanged(int progress);
    }
}
