/*
 * Renders one rule condition as a row in the edit list by inflating condition_edit_item into
 * itself. It fills the icon, title, subtitle, value and move-up button from a ConditionViewModel
 * delivered as a sticky EventBus event on the main thread. The owner attaches the delete and
 * move-up click listeners.
 */
package com.veltanix.smarthome.ics2000.features.rule.editing;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics2000.features.rule.ConditionViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConditionEditView extends RelativeLayout {
    private ImageButton deleteButton;
    private ImageButton upButton;

    private ImageView iconImage;
    private TextView titleText;
    private TextView subTitleText;
    private TextView valueText;

    /**
     * Only this constructor calls init directly. The attribute constructors rely on
     * onFinishInflate, so their child views are looked up only after XML inflation completes.
     */
    public ConditionEditView(Context context) {
        super(context);
        init();
    }

    public ConditionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        // Adds the children to this layout itself; every findViewById below depends on this step.
        inflate(getContext(), R.layout.condition_edit_item, this);
        setBackgroundColor(Color.WHITE);

        deleteButton = (ImageButton) findViewById(R.id.delete_button);
        upButton = (ImageButton) findViewById(R.id.up_button);

        // The icon and title ids come from the support library's R class, not the app's.
        iconImage = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleText = (TextView) findViewById(android.support.v4.R.id.title);
        subTitleText = (TextView) findViewById(R.id.subtitle);

        valueText = (TextView) findViewById(R.id.value_text);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(ConditionViewModel conditionViewModel) {
        iconImage.setImageResource(conditionViewModel.getIcon());
        titleText.setText(conditionViewModel.getTitle());

        String subtitle = conditionViewModel.getSubtitle();
        subTitleText.setText(subtitle);
        subTitleText.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

        CharSequence value = conditionViewModel.getDescription();
        valueText.setText(value);
        valueText.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);

        // INVISIBLE, unlike GONE, keeps the button's space, so rows with and without move-up keep
        // the same layout.
        upButton.setVisibility(conditionViewModel.isMoveUpVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Both setters require init to have run, or the button fields are still null.
     */
    public void setOnDeleteClickListener(OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);
    }

    public void setOnMoveUpClickListener(OnClickListener onClickListener) {
        upButton.setOnClickListener(onClickListener);
    }
}
