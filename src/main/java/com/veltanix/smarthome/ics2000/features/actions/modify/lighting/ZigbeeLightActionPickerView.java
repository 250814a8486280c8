/*
 * Shows one Zigbee light row with a checkbox, an icon, a name, on/off buttons, a dim slider with a
 * percent label and a color ring, filled by sticky EventBus events delivered on the main thread.
 * An Entity event reads live state from the entity's components. It shows the dim controls only
 * when there is a DimmerComponent, and shows the color ring for a running effect or a
 * color-capable light. A ZigbeeLightActionEdit event binds the row to a view model instead. It
 * hides the checkbox, wires the buttons and slider to the model, and takes the ring's text, type,
 * color and visibility from it.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.views.widgets.ColorRingView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ZigbeeLightActionPickerView extends RelativeLayout implements Checkable {

    private ImageView iconImageView;
    private CheckBox checkBox;
    private TextView titleTextView;
    private TextView percentText;
    private ColorRingView colorRingView;
    private ImageButton onButton;
    private ImageButton offButton;
    private View dimLayout;
    private SeekBar seekBar;

    public ZigbeeLightActionPickerView(final Context context) {
        super(context);
        inflate(context, R.layout.action_zigbee_light_view, this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        iconImageView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        percentText = (TextView) findViewById(R.id.percent);
        percentText.setVisibility(VISIBLE);
        colorRingView = (ColorRingView) findViewById(R.id.color);
        onButton = (ImageButton) findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
        dimLayout = findViewById(R.id.dimmer_controls);
        seekBar = (SeekBar) findViewById(R.id.dimmer_slider);

        {
            // Each block replaces the center_color layer of a ring drawable with a DrawableCompat
            // wrapper around its first layer, which is the form DrawableCompat tinting works on.
            LayerDrawable ringImage = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.device_control_color_rgb);
            ringImage.setDrawableByLayerId(R.id.center_color, DrawableCompat.wrap(ringImage.getDrawable(0)));
        }
        {
            LayerDrawable ringImage = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.device_control_color_temperature);
            ringImage.setDrawableByLayerId(R.id.center_color, DrawableCompat.wrap(ringImage.getDrawable(0)));
        }
    }

    /**
     * These setters attach listeners directly. A later ZigbeeLightActionEdit event replaces the
     * button and slider listeners, but not the ring's.
     */
    public void setOnAction(final OnClickListener actionOnClick) {
        onButton.setOnClickListener(actionOnClick);
    }

    public void setOffAction(final OnClickListener actionOffClick) {
        offButton.setOnClickListener(actionOffClick);
    }

    public void setDimAction(final SeekBar.OnSeekBarChangeListener actionDimListener) {
        seekBar.setOnSeekBarChangeListener(actionDimListener);
    }

    public void setColorAction(final OnClickListener actionColorClick) {
        colorRingView.setOnClickListener(actionColorClick);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Entity entity) {
        iconImageView.setImageResource(entity.getIcon());
        titleTextView.setText(entity.getName());

        // A button is selected only when the entity has a SwitchComponent whose state reports
        // true. Without the component, both buttons stay unselected.
        onButton.setSelected(entity.has(SwitchComponent.class) && entity.get(SwitchComponent.class).isOn().isTrue());
        offButton.setSelected(entity.has(SwitchComponent.class) && entity.get(SwitchComponent.class).isOff().isTrue());

        if (entity.has(DimmerComponent.class)) {
            // The component supplies the level already as a percent. This handler does not update
            // the percent label.
            final int dimPercent = entity.has(DimmerComponent.class) ? entity.get(DimmerComponent.class).getDimLevelInPercent() : 0;
            seekBar.setProgress(dimPercent);
        }
        // The dim controls are shown only for entities with a DimmerComponent.
        dimLayout.setVisibility(entity.has(DimmerComponent.class) ? VISIBLE : GONE);

        // A non-null effect loop duration is treated as a running effect. It takes priority over
        // the color picker and shows the fx text on a white RGB ring.
        boolean isPlayingEffect = entity.has(ColorEffects.class) && entity.get(ColorEffects.class).getEffectLoopDurationInSeconds() != null;
        // When no effect is running, the color ring also needs a ColorPointer plus either a
        // temperature control component or a full color control component.
        boolean showColorPicker = !isPlayingEffect && (entity.has(ColorPointer.class) && (entity.has(ColorTemperatureControlComponent.class) || entity.has(ColorControlComponent.class)));

        if (isPlayingEffect) {
            colorRingView.setText(R.string.fx);
            colorRingView.setRing(ColorRingView.Ring.RGB);
            colorRingView.setColor(ContextCompat.getColor(getContext(), R.color.White));
            colorRingView.setVisibility(VISIBLE);
        } else if (showColorPicker) {
            colorRingView.setText("");

            final boolean rgb = entity.has(ColorControlComponent.class) && entity.has(ColorPointer.class);
            // Temperature-only lights get the temperature ring. The RGB ring needs a color control
            // component together with a ColorPointer.
            colorRingView.setRing(rgb ? ColorRingView.Ring.RGB : ColorRingView.Ring.TEMPERATURE);

            colorRingView.setColor(entity.has(ColorPointer.class) ? entity.get(ColorPointer.class).getCurrentColorInArgb() : -2353);

            colorRingView.setVisibility(VISIBLE);
        } else {
            colorRingView.setVisibility(GONE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ZigbeeLightActionEdit viewModel) {
        checkBox.setVisibility(GONE);
        titleTextView.setText(viewModel.name);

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

        // Here only the view model's isDimmer flag decides whether the dim controls show, not the
        // light's components.
        dimLayout.setVisibility(viewModel.isDimmer ? VISIBLE : GONE);
        // The percent text is set here and is updated while dragging.
        setPercentText(viewModel.getDimPercent());
        seekBar.setProgress(viewModel.getDimPercent());
        // The listener is attached after setProgress, so setting the initial progress does not
        // write back into the view model.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                // Progress is stored as the dim value unchanged, because this view model treats
                // its dim value as a percent. The action itself is set only when the touch ends.
                viewModel.dim.value = i;
                setPercentText(i);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                viewModel.onStopDimming();
            }
        });

        colorRingView.setText(viewModel.getColorRingText());
        colorRingView.setRing(viewModel.getColorRingType());
        colorRingView.setColor(viewModel.getRingColor());
        // The ring's click listener stays as it was set through setColorAction.
        colorRingView.setVisibility(viewModel.isColorRingVisible() ? VISIBLE : GONE);
    }

    public void setPercentText(final int dimProgressValue) {
        percentText.setText(String.format("%s%%", String.valueOf(dimProgressValue)));
    }

    @Override
    public void setChecked(final boolean checked) {
        checkBox.setChecked(checked);
        // Unchecked rows keep the checkbox's space with INVISIBLE, while view model rows remove it
        // with GONE.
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
