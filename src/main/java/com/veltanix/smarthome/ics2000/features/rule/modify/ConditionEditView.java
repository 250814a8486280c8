/*
 * Displays one condition choice row: a label, plus a check mark shown only for the selected
 * choice. Clicking the row runs the model's action.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.content.Context;
import android.support.v4.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConditionEditView extends RelativeLayout {

    private TextView textView;
    private ImageView imageView;

    public ConditionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.text);
        // The text view comes from the support library R class, while the check mark comes from
        // the app's own R class.
        imageView = (ImageView) findViewById(com.calex.smarthome.R.id.check_mark);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(final ConditionEditViewModel viewModel) {
        textView.setText(viewModel.text);
        // GONE rather than INVISIBLE, so an unchecked row reserves no space for the mark.
        imageView.setVisibility(viewModel.checked ? VISIBLE : GONE);
        // The listener is replaced on each update, so a click always runs the action of the latest
        // model.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.clickAction.execute();
            }
        });
    }
}
