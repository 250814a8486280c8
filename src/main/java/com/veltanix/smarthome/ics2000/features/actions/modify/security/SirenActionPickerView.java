/*
 * View for picking a siren action, with a checkbox, a fixed siren icon, the siren's name and five
 * buttons: arm, disarm, panic, arm error and activate. A sticky subscriber for Siren reflects the
 * siren's live armed state. One for SirenActionEdit switches the view to editing, hiding the
 * checkbox and wiring all five buttons to the model. In picking mode, each button gets its
 * listener from a matching setter, and the Checkable calls drive the checkbox.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.security;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.Siren;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SirenActionPickerView extends RelativeLayout implements Checkable {
    private CheckBox checkBox;

    private ImageView iconImage;
    private TextView title;

    private ImageButton armButton;
    private ImageButton disarmButton;
    private ImageButton panicButton;
    private ImageButton armErrorButton;
    private ImageButton activateButton;

    public SirenActionPickerView(Context context) {
        super(context);
        inflate(context, R.layout.action_siren_view, this);

        this.checkBox = (CheckBox) findViewById(R.id.checkbox);

        this.iconImage = (ImageView) findViewById(R.id.icon);
        this.title = (TextView) findViewById(R.id.name);

        this.armButton = (ImageButton) findViewById(R.id.on);
        this.disarmButton = (ImageButton) findViewById(R.id.off);
        // Panic, arm error and activate are bound to the generic ids button3, button4 and button5.
        this.panicButton = (ImageButton) findViewById(R.id.button3);
        this.armErrorButton = (ImageButton) findViewById(R.id.button4);
        this.activateButton = (ImageButton) findViewById(R.id.button5);

        // The icon is set once here, and neither subscriber changes it.
        this.iconImage.setImageResource(R.drawable.icon_siren);
    }

    public final void setArmAction(OnClickListener listener) {
        this.armButton.setOnClickListener(listener);
    }

    public final void setDisarmAction(OnClickListener listener) {
        this.disarmButton.setOnClickListener(listener);
    }

    public final void setPanicAction(OnClickListener listener) {
        this.panicButton.setOnClickListener(listener);
    }

    public final void setArmErrorAction(OnClickListener listener) {
        this.armErrorButton.setOnClickListener(listener);
    }

    public final void setActivateAction(OnClickListener listener) {
        this.activateButton.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(Siren siren) {
        // Only arm and disarm follow the live siren. Panic, arm error and activate keep whatever
        // selected state they already had, for example from an edit model posted earlier.
        this.title.setText(siren.getName());

        this.armButton.setSelected(siren.isArmed());
        this.disarmButton.setSelected(siren.isDisarmed());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final SirenActionEdit viewModel) {
        // Each button's selected state comes from its matching model check, and its listener
        // replaces the one from the setter. For example, a tap on panic calls onPanicked instead
        // of any listener passed to setPanicAction.
        checkBox.setVisibility(View.GONE);

        this.title.setText(viewModel.name);

        this.armButton.setSelected(viewModel.isArmed());
        this.armButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onArm();
            }
        });

        this.disarmButton.setSelected(viewModel.isDisarmed());
        this.disarmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onDisarm();
            }
        });

        this.panicButton.setSelected(viewModel.isPanicked());
        this.panicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onPanicked();
            }
        });

        this.armErrorButton.setSelected(viewModel.isArmError());
        this.armErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onArmError();
            }
        });

        this.activateButton.setSelected(viewModel.isActivated());
        this.activateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onActivate();
            }
        });
    }

    @Override
    public final void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
        // INVISIBLE rather than GONE keeps the checkbox's space when it is unchecked. Calling this
        // after the edit subscriber reverses the GONE that subscriber set.
        checkBox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return this.checkBox.isChecked();
    }

    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }

}
