/*
 * Turns a TimeFrame condition into display text. The title depends on whether the frame covers
 * daylight, darkness or a plain span, and the subtitle is the start date. The interval text is
 * built from one TimeViewModel for each end of the frame. The constructor stores the context used
 * by getTitle and getDescription and sets the inherited condition to the frame.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;
import android.text.TextUtils;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.utils.SimpleSpanBuilder;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeViewModel;

public class TimeFrameViewModel extends ConditionViewModel
{
	private TimeViewModel startTimeViewModel;
	private TimeViewModel endTimeViewModel;
	private TimeFrame timeFrame;
	private Context context;

	public TimeFrameViewModel(Context context, TimeFrame timeFrame)
	{
		super();

		this.context = context;
		this.timeFrame = timeFrame;
		startTimeViewModel = new TimeViewModel(timeFrame.start.time);
		endTimeViewModel = new TimeViewModel(timeFrame.end.time);

		condition = timeFrame;
	}

	@Override
	public CharSequence getTitle()
	{
		// Default title; the daytime check comes first, so it wins when both checks hold.
		int title = R.string.within_timespan;
		if (timeFrame.isDuringDayTime())
		{
			title = R.string.its_light;
		}
		else if (timeFrame.isDuringNightTime())
		{
			title = R.string.its_dark;
		}

		return context.getString(title);
	}

	public String getWeekDateText()
	{
		return timeFrame.start.date.toString();
	}

	public CharSequence getDescription()
	{
		return getIntervalDescription(context);
	}

	/**
	 * Builds "start until end". Each end is its offset text followed by its time description,
	 * which is lower-cased when an offset comes before it so the pair reads as one phrase; without
	 * an offset the description keeps its case. The until word is appended with a line break, and
	 * the end part gets no trailing space.
	 */
	public CharSequence getIntervalDescription(Context context)
	{
		String startOffset = startTimeViewModel.getOffsetDescriptionShort(context);
		String startTimeDescription = startTimeViewModel.getTimeDescription(context);
		String endOffset = endTimeViewModel.getOffsetDescriptionShort(context);
		String endTimeDescription = endTimeViewModel.getTimeDescription(context);

		SimpleSpanBuilder builder = new SimpleSpanBuilder();
		if (!TextUtils.isEmpty(startOffset))
		{
			builder.appendWithSpace(startOffset);
			builder.appendWithSpace(startTimeDescription.toLowerCase());
		}
		else
		{
			builder.appendWithSpace(startTimeDescription);
		}
		builder.appendWithLineBreak(context.getString(R.string.until));
		if (!TextUtils.isEmpty(endOffset))
		{
			builder.appendWithSpace(endOffset);
			builder.append(endTimeDescription.toLowerCase());
		}
		else
		{
			builder.append(endTimeDescription);
		}
		return builder.build();
	}

	@Override
	public String getSubtitle()
	{
		return getWeekDateText();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.icon_clock;
	}
}
