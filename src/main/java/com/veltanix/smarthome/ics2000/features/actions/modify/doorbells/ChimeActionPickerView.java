/*
 * Shows one chime row with a checkbox, a name and a ring button, filled by sticky EventBus events
 * delivered on the main thread. A Chime event only sets the title. A ChimeActionEdit event hides
 * the checkbox, shows the view model's name and ring state, and routes ring clicks to the view
 * model. As a Checkable, the checkbox holds the checked state, and checking also selects the ring
 * button.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.doorbells;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices._433.Chime;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChimeActionPickerView extends RelativeLayout implements Checkable {

    private CheckBox checkbox;
    private TextView title;
    private ImageButton ringButton;

    public ChimeActionPickerView(final Context context) {
        super(context);
        final View view = View.inflate(context, R.layout.action_chime_view, this);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        title = (TextView) view.findViewById(R.id.name);
        ringButton = (ImageButton) view.findViewById(R.id.on);
    }

    /**
     * Any listener set here is replaced when a ChimeActionEdit event arrives, because that handler
     * installs its own listener on the same button.
     */
    public void setRingAction(final OnClickListener onClickListener) {
        ringButton.setOnClickListener(onClickListener);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Chime chime) {
        title.setText(chime.getName());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ChimeActionEdit viewModel) {
        checkbox.setVisibility(GONE);
        title.setText(viewModel.name);
        ringButton.setSelected(viewModel.isRinging());
        ringButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewModel.onRingClicked();
            }
        });
    }

    @Override
    public void setChecked(final boolean checked) {
        checkbox.setChecked(checked);
        checkbox.setVisibility(checked ? VISIBLE : INVISIBLE);

        // Checking the row also selects the ring button, so the button mirrors the checked state.
        ringButton.setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checkbox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
