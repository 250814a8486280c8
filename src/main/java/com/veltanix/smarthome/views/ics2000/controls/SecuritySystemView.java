/*
 * Presents the security system's control panel: an arm/disarm switch, panic and calm buttons, a
 * status text with an optional description, resolve and delete buttons, and a walkout progress
 * bar. Callers install listeners through the setter methods. A sticky SecurityControlViewModel
 * event sets the displayed state, and a separate WalkoutTimeChangedEvent moves the progress bar,
 * both handled on the main thread. The switch listener is kept in a field so the view-model
 * handler can detach and reattach it around its own update.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;
import com.veltanix.smarthome.ics2000.features.security.SecurityControlViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecuritySystemView extends RelativeLayout {

    private SwitchCompat armDisarmSwitch;
    private ImageButtonWithCooldown panicButton;
    private ImageButtonWithCooldown calmButton;
    private TextView securityState;
    private TextView securityStateDescription;
    private Button resolveButton;
    private RelativeLayout deleteButton;
    private ProgressBar walkoutProgressBar;
    /**
     * Kept so the view-model handler can restore it; it is null until setArmDisarmAction is
     * called.
     */
    private CompoundButton.OnCheckedChangeListener onCheck;

    public SecuritySystemView(Context context) {
        super(context);
        inflate(context, R.layout.alarm_system_view, this);

        armDisarmSwitch = (SwitchCompat) findViewById(R.id.arm_disarm_switch);
        panicButton = (ImageButtonWithCooldown) findViewById(R.id.panic_button);
        calmButton = (ImageButtonWithCooldown) findViewById(R.id.calm_button);
        securityState = (TextView) findViewById(R.id.status);
        securityStateDescription = (TextView) findViewById(R.id.status_description);
        resolveButton = (Button) findViewById(R.id.resolve);
        deleteButton = (RelativeLayout) findViewById(R.id.delete);
        walkoutProgressBar = (ProgressBar) findViewById(R.id.walkout_progress_bar);

        // Panic and calm controls are shown only when Debugging.isDeveloper() is true.
        findViewById(R.id.panic_controls).setVisibility(Debugging.isDeveloper() ? VISIBLE : GONE);
    }

    public void setArmDisarmAction(final CompoundButton.OnCheckedChangeListener onCheck) {
        this.onCheck = onCheck;
        armDisarmSwitch.setOnCheckedChangeListener(onCheck);
    }

    public void setPanicAction(final View.OnClickListener onClick) {
        // After forwarding the click, this stops the calm button's animation, and the calm action
        // below mirrors it for the panic button. The listener passed in must be non-null.
        panicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClick.onClick(v);
                calmButton.stopAnimation();
            }
        });
    }

    public void setCalmAction(final View.OnClickListener onClick) {
        calmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClick.onClick(v);
                panicButton.stopAnimation();
            }
        });
    }

    public void setResolveAction(final OnClickListener onClickListener) {
        resolveButton.setOnClickListener(onClickListener);
    }

    public void setDeleteAction(final OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SecurityControlViewModel viewModel) {
        // Unhooking the listener first keeps setChecked from firing onCheck, so showing the
        // model's state does not reach the caller as if the user had toggled the switch.
        armDisarmSwitch.setOnCheckedChangeListener(null);
        armDisarmSwitch.setChecked(viewModel.isArmed);
        armDisarmSwitch.setOnCheckedChangeListener(onCheck);

        securityState.setText(viewModel.status);
        final String description = viewModel.description;
        // A null or empty description hides its line.
        securityStateDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
        securityStateDescription.setText(description);
        resolveButton.setVisibility(viewModel.isResolveButtonVisible ? VISIBLE : GONE);
        walkoutProgressBar.setVisibility(viewModel.isProgressBarVisible ? VISIBLE : GONE);
        // Progress from WalkoutTimeChangedEvent shows only while the bar is determinate, because
        // ProgressBar ignores setProgress in indeterminate mode.
        walkoutProgressBar.setIndeterminate(viewModel.isProgressBarIndeterminate);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SecurityControlViewModel.WalkoutTimeChangedEvent event) {
        walkoutProgressBar.setProgress(event.progress);
    }
}
