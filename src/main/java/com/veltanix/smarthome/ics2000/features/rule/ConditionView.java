/*
 * A white, checkable row that shows one condition: it inflates condition_item, then fills the
 * icon, title, optional subtitle and optional description from a ConditionViewModel. update is an
 * EventBus subscriber for sticky events on the main thread, so a view registered with the bus also
 * gets the last model posted. The checked state lives in the inner CheckBox.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ConditionView.java
 * Displays a condition item in a view.
 */
public class ConditionView extends RelativeLayout implements Checkable {

    private ImageView iconImage;
    private TextView titleText;
    private TextView subTitleText;
    private TextView descriptionText;
    private CheckBox checkBox;


    public ConditionView(Context context) {
        super(context);
        init();
    }


    public ConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }


    /**
     * Inflates the row layout into this view and caches its child views; every other method relies
     * on these references.
     */
    private void init() {
        View.inflate(getContext(), R.layout.condition_item, this);
        setBackgroundColor(Color.WHITE);

        iconImage = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleText = (TextView) findViewById(android.support.v4.R.id.title);
        subTitleText = (TextView) findViewById(R.id.subtitle);
        descriptionText = (TextView) findViewById(R.id.value_text);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }


    public final void hideDescriptionText() {
        descriptionText.setVisibility(GONE);
    }


    public void setCheckBoxVisible(boolean visible) {
        checkBox.setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * A null subtitle or description hides its text view, so the row shrinks to the parts that are
     * set.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(ConditionViewModel representation) {
        iconImage.setImageResource(representation.getIcon());
        titleText.setText(representation.getTitle());

        final String subTitle = representation.getSubtitle();
        subTitleText.setText(subTitle);
        subTitleText.setVisibility(subTitle == null ? GONE : VISIBLE);

        final CharSequence desc = representation.getDescription();
        descriptionText.setText(desc);
        descriptionText.setVisibility(desc == null ? GONE : VISIBLE);
    }


    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }


    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }


    /**
     * Goes through setChecked, so toggling only flips the CheckBox.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
