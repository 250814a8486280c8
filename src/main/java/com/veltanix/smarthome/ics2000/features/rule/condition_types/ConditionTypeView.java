/*
 * Displays one condition type as a row. The row is filled by update, which is marked as a sticky
 * EventBus subscriber on the main thread. update shows the model's name, greys out the text when
 * the model is disabled, and makes a click on the row run the model's click action.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConditionTypeView extends RelativeLayout {
    private TextView descriptionText;

    public ConditionTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label is looked up only after inflation finishes, so update must not run before this
        // or descriptionText is still null.
        this.descriptionText = (TextView)this.findViewById(R.id.item_name_view);
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void update(final ConditionTypeViewModel item) {
        this.descriptionText.setText(item.name);
        // Only the text is disabled. The row keeps the click listener installed below.
        this.descriptionText.setEnabled(!item.disabled);
        // The listener is replaced on each update, so a click always runs the action of the most
        // recently shown model.
        this.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                item.clickAction.onClick();
            }
        });
    }
}
