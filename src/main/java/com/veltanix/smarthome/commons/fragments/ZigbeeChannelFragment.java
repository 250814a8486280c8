/*
 * A picker for a Zigbee channel, with an automatic switch and a seek bar whose progress 0 to 15
 * maps to channels 11 to 26. Channel 0 stands for automatic. The host activity, if it implements
 * Callback, gets the channel when the switch flips or a seek-bar drag ends. Progress changes while
 * dragging only update the label.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;

public final class ZigbeeChannelFragment extends DebuggableFragment implements CompoundButton.OnCheckedChangeListener,
                                                                               SeekBar.OnSeekBarChangeListener {
    /**
     * The no-op default lets the switch and seek bar report changes even when the host activity
     * does not implement Callback.
     */
    private Callback callback = new EmptyCallback();

    private TextView valueTextView;

    private SeekBar seekBar;

    public interface Callback {
        public void onZigbeeChannelChanged(int channel);
    }

    public static ZigbeeChannelFragment newInstance(int channel) {
        Bundle bundle = new Bundle();
        bundle.putInt(Extras.EXTRA_ZIGBEE_CHANNEL, channel);

        ZigbeeChannelFragment fragment = new ZigbeeChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zigbee_channel_view, container, false);

        valueTextView = view.findViewById(R.id.value);

        SwitchCompat switchCompat = view.findViewById(R.id.auto_switch);
        switchCompat.setOnCheckedChangeListener(this);

        seekBar = view.findViewById(R.id.seek_bar);
        // Max 15 with the fixed offset of 11 gives channels 11 to 26.
        seekBar.setMax(15);

        // Arguments are applied only on first creation; on recreation they are not re-applied
        // here.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Channel 15 becomes progress 4; a stored 0 becomes -11, which the seek bar clamps
                // to its minimum of 0.
                int progress = bundle.getInt(Extras.EXTRA_ZIGBEE_CHANNEL) - 11;
                seekBar.setProgress(progress);
                // A stored 0 means automatic. The switch listener is already set, so this reports 0 and shows the auto label.
                switchCompat.setChecked(progress == -11);
                // For a fixed channel the label shows the channel itself, for example 4 + 11 =
                // "15".
                if (progress != -11) {
                    valueTextView.setText(String.valueOf(progress + 11));
                }
            }
        }

        // The listener is attached after the initial setProgress, so setting up the value does not
        // go through onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The seek bar is locked while automatic is on and unlocked when it turns off.
        seekBar.setEnabled(isChecked == false);
        if (isChecked) {
            valueTextView.setText(R.string.auto);
            callback.onZigbeeChannelChanged(0);
        } else {
            // Turning automatic off reports the channel the seek bar still shows, for example
            // progress 4 gives 15.
            int channel = 11 + seekBar.getProgress();
            valueTextView.setText(String.valueOf(channel));
            callback.onZigbeeChannelChanged(channel);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label changes while dragging; the callback fires once in onStopTrackingTouch
        // with the final value.
        valueTextView.setText(String.valueOf(progress + 11));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ignore
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int channel = 11 + seekBar.getProgress();
        callback.onZigbeeChannelChanged(channel);
    }

    private final class EmptyCallback implements Callback {

        @Override
        public void onZigbeeChannelChanged(int channel) {
            // Ignore
        }
    }
}
