/*
 * Shows one dimmer row with an icon, a name, on and off buttons, a slider and a percent label,
 * filled by sticky EventBus events delivered on the main thread. Device events (Entity, Switch,
 * Dimmer) show live state. A DimmerActionEdit event instead binds the row to a view model: it
 * wires the buttons to the model and converts between the model's raw dim level and the slider's
 * percent. While the slider moves, the view model's isDimming flag and dim value change. The
 * edited action is set only on button clicks or when the touch ends.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Switch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DimmerActionPickerView extends RelativeLayout implements Checkable {

    private ImageView iconImageView;
    private CheckBox checkBox;
    private TextView title;
    private TextView percentText;
    private ImageButton onButton;
    private ImageButton offButton;

    private SeekBar seekBar;

    public DimmerActionPickerView(final Context context) {
        super(context);
        inflate(context, R.layout.action_dimmer_view, this);
        iconImageView = (ImageView) findViewById(android.support.v4.R.id.icon);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        title = (TextView) findViewById(R.id.name);
        percentText = (TextView) findViewById(R.id.percent);
        percentText.setVisibility(VISIBLE);
        onButton = (ImageButton) findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
        seekBar = (SeekBar) findViewById(R.id.dimmer_slider);
    }

    public void setOnAction(final OnClickListener actionOnClick) {
        onButton.setOnClickListener(actionOnClick);
    }

    public void setOffAction(final OnClickListener actionOffClick) {
        offButton.setOnClickListener(actionOffClick);
    }

    public void setDimAction(final SeekBar.OnSeekBarChangeListener actionDimListener) {
        seekBar.setOnSeekBarChangeListener(actionDimListener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Entity device) {
        iconImageView.setImageResource(device.getIcon());
        title.setText(device.getName());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Switch device) {
        onButton.setSelected(device.isOn());
        offButton.setSelected(device.isOff());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Dimmer device) {
        // When hasState(1) is true, the level maps onto 16 percent steps: level 7 gives round(8 *
        // 100 / 16) = 50 and level 15 gives 100. Otherwise the slider shows 0.
        final int dimPercent = device.hasState(1) ? Math.round(((device.getLevel() + 1) * (100.0f / 16))) : 0;
        seekBar.setProgress(dimPercent);
        setDimPercentageText(dimPercent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DimmerActionEdit viewModel) {
        checkBox.setVisibility(GONE);
        iconImageView.setImageResource(viewModel.icon);
        title.setText(viewModel.name);

        onButton.setSelected(viewModel.isOn());
        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewModel.onOnClicked();
            }
        });
        offButton.setSelected(viewModel.isOff());
        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewModel.onOffClicked();
            }
        });

        // Converts the raw level to percent using maxDimValue + 1 steps. A 433 dimmer at 7 gives
        // round(8 * 100 / 16) = 50, and a Zigbee light at 127 gives round(128 * 100 / 255) = 50.
        // An action that is not a dim shows 0.
        final int dimPercent = viewModel.isDimming ? Math.round(((int) viewModel.dim.value + 1) * (100f / (viewModel.maxDimValue + 1))) : 0;
        setDimPercentageText(dimPercent);
        seekBar.setProgress(dimPercent);
        // The listener is attached after setProgress, so setting the initial progress does not
        // write back into the view model.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                setDimPercentageText(i);
                // Converts percent back to a raw level, the inverse of the mapping above: 50% on a
                // 433 dimmer gives round(50 * 0.16) - 1 = 7. At 0% and at 3% the result is -1, so
                // isDimming turns false and the dim value is left unchanged.
                final int level = Math.round(i * ((viewModel.maxDimValue + 1) / 100f)) - 1;

                viewModel.isDimming = level >= 0;
                if (viewModel.isDimming) {
                    viewModel.dim.value = level;
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Commits the choice: the dim action if the slider ended at level 0 or above,
                // otherwise off.
                viewModel.onStopDimming();
            }
        });
    }

    public void setDimPercentageText(final int dimProgressValue) {
        percentText.setText(String.format("%s%%", String.valueOf(dimProgressValue)));
    }

    @Override
    public void setChecked(final boolean checked) {
        checkBox.setChecked(checked);
        // Checked rows show the checkbox. Unchecked rows keep its space with INVISIBLE, unlike the
        // GONE that a view model event sets.
        checkBox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
