/*
 * Custom layout that edits a colour-loop effect through play and stop buttons, a duration seek
 * bar, a hue bar with a draggable cursor, and a direction switch shown only to developers. Its
 * ColorLoopViewModel arrives as a sticky EventBus event on the main thread. Each arrival binds
 * every control to that model and moves the cursor to the model's start hue. User input flows back
 * through the model's change methods, which post the model, and through finish, which runs the
 * callback only while the effect plays. Touches go through a two-state machine that starts a drag
 * only on the bar or the cursor.
 */
package com.veltanix.smarthome.ics2000.features.effects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.views.widgets.ExtendedSwitch;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColorLoopView extends ConstraintLayout implements View.OnTouchListener {

	/**
	 * Amount by which the cursor may overhang each end of the hue bar: at the left end, the
	 * cursor's left edge sits THUMB_OFFSET left of the bar.
	 */
	private static final int THUMB_OFFSET = ViewUtils.getPixels(3, ApplicationContext.getInstance());
	/**
	 * Touch handling is a two-state machine. IDLE waits for a down on the bar or cursor, and
	 * PICK_COLOR follows the finger until ACTION_UP or ACTION_CANCEL.
	 */
	private final State IDLE = new Idle();
	private final State PICK_COLOR = new PickColor();
	/**
	 * Starts idle, and only Idle and PickColor switch it.
	 */
	private State currentState = IDLE;

	private ImageButton playButton;
	private ImageButton stopButton;

	private SeekBar seekBar;
	private ImageView hueColorView;
	private ImageView huePreviewView;
	private TextView durationTextView;

	private ImageView cursor;

	private ExtendedSwitch directionSwitch;
	private TextView directionTextView;
	/**
	 * Null until the first event arrives; the layout listener and PickColor both allow for that.
	 */
	ColorLoopViewModel viewModel;

	public ColorLoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorLoopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		playButton = findViewById(R.id.on);
		stopButton = findViewById(R.id.off);
		seekBar = findViewById(R.id.duration);
		durationTextView = findViewById(R.id.duration_label);
		hueColorView = findViewById(R.id.hue);
		huePreviewView = findViewById(R.id.color_preview);

		directionTextView = findViewById(R.id.reverse_direction_label);
		directionSwitch = findViewById(R.id.reverse);

		ViewUtils.roundCorners(hueColorView);
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.seekbar_thumb);
		cursor = new ImageView(getContext());
		cursor.setImageDrawable(drawable);
		// The cursor starts invisible and is added last, so it draws above the other children;
		// updateCursor makes it visible.
		cursor.setVisibility(View.INVISIBLE);
		addView(cursor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The view handles its own touches, and onTouch always claims them.
		setOnTouchListener(this);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The listener removes itself after the first layout, because placing the cursor
				// needs measured widths only once. Below Jelly Bean, only the older removal method
				// exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// If the model has not arrived yet, the cursor starts at hue 0, the left end.
				updateCursor(hueToPosition(viewModel == null ? 0 : viewModel.getStartHue()));
			}
		});
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ColorLoopViewModel viewModel) {
		this.viewModel = viewModel;

		// Each event replaces the listeners rather than adding new ones, so every control acts on
		// the newest model.
		playButton.setSelected(viewModel.effect.isPlaying());
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Play and stop run the callback directly instead of through finish, so a stop
				// still reaches the callback even though the effect no longer plays.
				viewModel.effect.playing = true;
				viewModel.post(viewModel);
				viewModel.callback.run(viewModel.effect);
			}
		});
		stopButton.setSelected(viewModel.effect.isStopped());
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewModel.effect.playing = false;
				viewModel.post(viewModel);
				viewModel.callback.run(viewModel.effect);
			}
		});

		// The bar runs from 0 to 119 for 1 to 120 seconds, so a duration of 30 sets progress 29.
		seekBar.setMax(ColorLoopViewModel.durationToProgress(120));
		seekBar.setProgress(ColorLoopViewModel.durationToProgress(viewModel.effect.duration));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The setProgress above reports fromUser as false, so only drags change the model.
				if (fromUser) viewModel.changeDuration(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The callback runs once when the drag ends, not on every step.
				viewModel.finish();
			}
		});
		// The label shows the duration at bind time and changes only on the next onEventMainThread
		// call.
		durationTextView.setText(String.format(Locale.US, "%d sec", viewModel.effect.duration));

		Drawable drawable = huePreviewView.getDrawable();
		Float hue = viewModel.effect.hue;
		// A null or exactly zero hue tints the preview white instead of converting the hue.
		DrawableCompat.setTint(drawable, hue == null || hue == 0 ? Color.WHITE : Colors.convertHueToArgb(hue));

		directionSwitch.setChecked(viewModel.effect.direction == ColorEffectValue.Direction.REVERSED);
		// The switch and its label are shown only to developers, but the direction is bound for
		// everyone.
		directionSwitch.setVisibility(Debugging.isDeveloper() ? VISIBLE : GONE);
		directionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				viewModel.changeDirection(checked);
				viewModel.finish();
			}
		});
		directionTextView.setVisibility(Debugging.isDeveloper() ? VISIBLE : GONE);

		// Repositions the cursor on every event. Before the first layout, widths are still zero,
		// and the layout listener repeats this step.
		updateCursor(hueToPosition(viewModel.getStartHue()));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		currentState.handle(event);
		// Returning true keeps the whole gesture with this listener, even when it did not start on
		// the bar; Idle then ignores it.
		return true;
	}

	private void setState(State currentState) {
		this.currentState = currentState;
	}

	/**
	 * Maps 0..360 degrees linearly onto the cursor track. For example, with start 10 and end 310,
	 * hue 180 gives 10 + 0.5 * 300 = 160.
	 */
	final float hueToPosition(float hue) {
		float start = getStartX(), end = getEndX();
		return start + hue / 360f * (end - start);
	}

	final void updateCursor(float x) {
		// Clamps x to the track from getBounds; only the x of the result is used.
		float[] xy = ViewUtils.clipPointToBounds(getBounds(), x, 0);
		cursor.setVisibility(VISIBLE);
		// Centres the cursor horizontally on x and vertically on the hue bar.
		cursor.setX(xy[0] - cursor.getWidth() / 2f);
		cursor.setY(hueColorView.getY() + hueColorView.getHeight() / 2f - cursor.getHeight() / 2f);
	}

	private Rect getBounds() {
		// Horizontally, the track spans the cursor's allowed centre positions; vertically, it
		// spans the hue bar.
		return new Rect((int) getStartX(), (int) hueColorView.getY(), (int) getEndX(), (int) hueColorView.getY() + hueColorView.getHeight());
	}

	private float getStartX() {
		// The left end is the bar's left edge plus half the cursor width, minus THUMB_OFFSET. For
		// example, a bar at 0, a 40 px cursor and an 8 px offset give 12.
		return hueColorView.getX() + cursor.getWidth() / 2f - THUMB_OFFSET;
	}

	private float getEndX() {
		return hueColorView.getX() + hueColorView.getWidth() - cursor.getWidth() / 2f + THUMB_OFFSET;
	}

	private interface State {

		void handle(MotionEvent event);
	}

	private final class Idle implements State {

		@Override
		public void handle(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			// A drag starts only on ACTION_DOWN inside the hue bar or, once the cursor is visible,
			// inside its circle.
			boolean inBounds = event.getAction() == MotionEvent.ACTION_DOWN &&
					(ViewUtils.isPointWithinRectangularView(hueColorView, x, y) ||
							cursor.getVisibility() == VISIBLE && ViewUtils.isPointWithinCircularView(cursor, x, y));
			if (inBounds) {
				// Stops parent views from intercepting the rest of the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				setState(PICK_COLOR);
				// The down event is passed straight to PickColor, so the hue jumps to the touch
				// point at once.
				PICK_COLOR.handle(event);
			}
		}
	}

	private final class PickColor implements State {

		@Override
		public void handle(MotionEvent event) {
			// Map the touch position on the hue bar to a hue in degrees
			float x = event.getX();
			// Clamping to the bar keeps the hue within 0..360. For example, a bar at x 20 with
			// width 300 and a touch at 170 gives 150 * 360 / 300 = 180.
			if (x < hueColorView.getX()) x = hueColorView.getX();
			else if (x > hueColorView.getX() + hueColorView.getWidth())
				x = hueColorView.getX() + hueColorView.getWidth();
			float hue = (x - hueColorView.getX()) * 360 / hueColorView.getWidth();
			// The cursor gets the raw x, and updateCursor clamps it to its own track.
			updateCursor(event.getX());
			if (viewModel != null) {
				viewModel.changeHue(hue);
				// Every touch event of the drag sends a new hue, and finish runs the callback for
				// each one while the effect plays.
				viewModel.finish();
			}
			// ACTION_UP or ACTION_CANCEL returns to IDLE.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setState(IDLE);
			}
		}
	}
}
