/*
 * Turns a Timer condition into display text. The title is the string resource named by its time,
 * and the subtitle is its date. The description combines the time offset, a fixed clock time and a
 * random-offset note. The constructor keeps the context used by all of these and sets the
 * inherited condition to the timer.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.utils.SimpleSpanBuilder;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeViewModel;

public class TimerViewModel extends ConditionViewModel
{
	private Context context;
	private Timer timer;
	private TimeViewModel timeViewModel;

	public TimerViewModel(Context context, Timer timer)
	{
		super();

		this.context = context;
		this.timer = timer;
		timeViewModel = new TimeViewModel(timer.time);
		condition = timer;
	}

	@Override
	public CharSequence getTitle()
	{
		return context.getString(timer.time.getName());
	}

	@Override
	public String getSubtitle()
	{
		return timer.date.toString();
	}

	@Override
	public CharSequence getDescription()
	{
		String prevNextText;
		String displayTime;
		// The sign of the offset picks the after or before phrase, and only its absolute value is
		// formatted, so offsets of -15 and 15 both show 15. An offset of zero gives no phrase.
		int offset = timeViewModel.time.getOffset();
		int absoluteOffset = Math.abs(offset);
		if (offset == 0)
		{
			prevNextText = null;
		}
		else if (offset > 0)
		{
			prevNextText = context.getString(R.string.x_after_it_android, Time.toDisplayTimeShort(context, absoluteOffset)).toLowerCase();
		}
		else
		{
			prevNextText = context.getString(R.string.x_before_it_android, Time.toDisplayTimeShort(context, absoluteOffset)).toLowerCase();
		}

		// Only a FixedTime has a clock time to show; any other kind of time leaves it empty.
		if (timeViewModel.time instanceof FixedTime)
		{
			displayTime = timeViewModel.time.toTimeString(context);
		}
		else
		{
			displayTime = "";
		}

		CharSequence random = timeViewModel.getRandomOffsetDescriptionPart(context);

		boolean hasPrevNext = !TextUtils.isEmpty(prevNextText);
		boolean hasDisplayTime = !TextUtils.isEmpty(displayTime);
		boolean hasRandom = !TextUtils.isEmpty(random);

		SimpleSpanBuilder builder = new SimpleSpanBuilder();

		// At most one of the offset phrase and the clock time is shown, and the offset phrase
		// wins. A fixed time with a non-zero offset therefore shows only the offset phrase.
		if (hasPrevNext)
		{
			builder.appendWithSpace(prevNextText);
		}
		else if (hasDisplayTime)
		{
			builder.append(displayTime);
		}

		// The random note goes on its own line after any earlier text, lower-cased and in the
		// small footer style. If nothing comes before it, it starts the text with no line break.
		if (hasRandom)
		{
			if (hasPrevNext || hasDisplayTime)
			{
				builder.appendWithLineBreak("");
			}
			builder.append(random.toString().toLowerCase(), new TextAppearanceSpan(context, R.style.TextAppearance_Small_Footer));
		}

		return builder.build();
	}

	@Override
	public int getIcon()
	{
		return R.drawable.icon_clock;
	}

}
