/*
 * Shows any ConditionViewModel as a list row with an icon, title, subtitle, description and a
 * checkbox that holds the row's checked state. The item layout is inflated into this view in init,
 * and update copies model values into the child views.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerView extends RelativeLayout implements Checkable
{
	private ImageView iconImage;
	private TextView titleText;
	private TextView subTitleText;
	private TextView descriptionText;
	private CheckBox checkBox;

	public TimerView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Layout inflation uses this constructor, so it leaves init to onFinishInflate; calling it
	 * directly from code would leave the child views unset.
	 */
	public TimerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		init();
	}

	private void init()
	{
		inflate(getContext(), R.layout.item_timer, this);
		iconImage = (ImageView) findViewById(android.support.v4.R.id.icon);
		titleText = (TextView) findViewById(android.support.v4.R.id.title);
		subTitleText = (TextView) findViewById(R.id.subtitle);
		descriptionText = (TextView) findViewById(R.id.value_text);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	/**
	 * EventBus handler delivered on the main thread; being sticky, it also receives the most
	 * recently posted model when the view registers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void update(ConditionViewModel conditionViewModel)
	{
		iconImage.setImageResource(conditionViewModel.getIcon());
		titleText.setText(conditionViewModel.getTitle());
		CharSequence subTitle = conditionViewModel.getSubtitle();
		subTitleText.setText(subTitle);
		// Only a null subtitle or description hides its line; an empty text stays VISIBLE.
		subTitleText.setVisibility(subTitle == null ? GONE : VISIBLE);
		CharSequence description = conditionViewModel.getDescription();
		descriptionText.setText(description);
		descriptionText.setVisibility(description == null ? GONE : VISIBLE);
	}

	@Override
	public void setChecked(boolean checked)
	{
		checkBox.setChecked(checked);
	}

	@Override
	public boolean isChecked()
	{
		return checkBox.isChecked();
	}

	@Override
	public void toggle()
	{
		setChecked(!isChecked());
	}
}
