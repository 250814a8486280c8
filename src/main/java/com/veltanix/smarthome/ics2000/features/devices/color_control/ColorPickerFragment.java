/*
 * Lets the user pick either a hue and saturation on a color disk or a temperature on a horizontal
 * bar. It moves a thumb cursor to the picked point, recolors a preview and reports each pick to
 * the host's ColorControlCallback. On ACTION_DOWN, onTouch decides which picker the gesture drives
 * and stores it in pickState. cursorState remembers the last picker, so a later touch on the
 * cursor resumes it. The fragment arguments carry the preview color, the slider flag and an
 * optional cursor position, which a one-shot pre-draw listener applies once the views have sizes.
 * An optional seek bar sets a fade time in tenths of a second, and releasing it resends the
 * cursor's current pick.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Rgb;

import java.util.Locale;

/**
 * A combined Color Temperature and RGB color picker Fragment.
 * The RGB color picker displays a disk picker.
 * <p>
 * A color displayed in a preview when moving on the color bar and picking a color.
 * It is usually displayed on top of the Fragment.
 * Can optionally show a slider to set the fade time to color you are going to send.
 */
public final class ColorPickerFragment extends DebuggableFragment implements View.OnTouchListener {

	private ImageView colorTemperatureView;
	private ImageView colorRgbView;
	private SeekBar timerBar;
	private TextView timerLabel;
	/**
	 * Static value from the most recent newInstanceWithColorPreview call; each instance reads its
	 * own value from its arguments and uses this only when the arguments lack it.
	 */
	private static boolean showTimerSlider;

	private ImageView colorPreviewView;
	private TextView selectedColorTextView;
	private ImageView cursor;

	/**
	 * Set only when the host context implements ColorControlCallback, and cleared again on detach.
	 */
	private ColorControlCallback callback;

	/**
	 * Which picker the current gesture drives (0 = none). It is set on ACTION_DOWN and cleared
	 * after ACTION_UP or ACTION_CANCEL.
	 */
	private int pickState;
	/**
	 * Picker the cursor currently sits on, or 0 before any pick or restore. A down touch on the
	 * visible cursor outside both pickers resumes this picker.
	 */
	private int cursorState;

	/**
	 * Creates a new ColorPickerFragment instance.
	 *
	 * @param previewColorArgb    the preview color
	 * @param showTimerSlider true if slider is shown and false otherwise
	 * @return a new ColorPickerFragment instance
	 */
	public static ColorPickerFragment newInstanceWithColorPreview(int previewColorArgb,
	                                                              boolean showTimerSlider) {
		Bundle args = new Bundle();
		args.putInt("PREVIEW_COLOR_ARGB", previewColorArgb);
		args.putBoolean("SHOW_TIMER_SLIDER", showTimerSlider);
		ColorPickerFragment.showTimerSlider = showTimerSlider;

		ColorPickerFragment fragment = new ColorPickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ColorControlCallback) {
			callback = (ColorControlCallback) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cursor is added as a child of the root view, so the setX and setY calls in
		// updateCursor use the root's coordinates, the same space as the root's touch events. It
		// stays invisible until the first pick or restore.
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_picker_thumb);

		cursor = new ImageView(getContext());
		cursor.setImageDrawable(drawable);
		cursor.setVisibility(View.INVISIBLE);

		// The inflated root must be a ViewGroup, because the cursor is added to it.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.color_picker_fragment, container, false);
		view.addView(cursor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		                                                ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		colorPreviewView = (ImageView) view.findViewById(R.id.color_preview);
		colorTemperatureView = (ImageView) view.findViewById(R.id.temperature_color_picker);
		colorRgbView = (ImageView) view.findViewById(R.id.rgb_color_picker);
		timerBar = (SeekBar) view.findViewById(R.id.timer_slider);
		timerLabel = (TextView) view.findViewById(R.id.time_label);

		Bundle fragmentArgs = getArguments();
		// The argument wins over the static fallback whenever arguments exist.
		boolean showSlider = fragmentArgs != null
				? fragmentArgs.getBoolean("SHOW_TIMER_SLIDER", showTimerSlider) : showTimerSlider;
		if (showSlider) {
			timerBar.setVisibility(View.VISIBLE);
			timerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress is in tenths of a second; for example, 25 shows "2.5 s". Locale.US
					// keeps the decimal point a dot.
					double seconds = progress / 10.0;
					timerLabel.setText(String.format(Locale.US, "%.1f s", seconds));
				}
				@Override public void onStartTrackingTouch(SeekBar seekBar) { }
				@Override public void onStopTrackingTouch(SeekBar seekBar) {
					// When the slider is released, the pick is rebuilt from the cursor's center so
					// the new fade time is sent. Only the RGB callback receives the slider value.
					float cursorCenterX = cursor.getX() + cursor.getWidth() / 2.0F;
					float cursorCenterY = cursor.getY() + cursor.getHeight() / 2.0F;
					if (cursorState == State.PICKING_RGB_COLOR) {
						float hue = getHue(cursorCenterX, cursorCenterY);
						float saturation = getSaturation(cursorCenterX, cursorCenterY);
						callback.onRgbColorTouched(hue, saturation, seekBar.getProgress());
					} else if (cursorState == State.PICKING_TEMPERATURE_COLOR) {
						float pos = ViewUtils.clipPointToRectangularView(colorTemperatureView,
								cursorCenterX, cursorCenterY)[0];
						// The temperature is the fraction of the bar's width times 600; a cursor
						// centered at the bar's midpoint gives 300.
						float temperature = ((pos - colorTemperatureView.getX())
								/ colorTemperatureView.getWidth()) * 600 + 0;
						callback.onTemperatureColorTouched(temperature);
					}
				}
			});
			timerLabel.setVisibility(View.VISIBLE);
		} else {
			timerBar.setVisibility(View.GONE);
			timerLabel.setVisibility(View.GONE);
		}

		selectedColorTextView = (TextView) view.findViewById(R.id.selected_color);
		selectedColorTextView.setTextColor(Color.TRANSPARENT);

		ViewUtils.roundCorners(colorTemperatureView);

		view.setOnTouchListener(this);

		// Set correct cursor position for colorRgbView or colorTemperatureView on layout recreate
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override public boolean onPreDraw() {
				// The listener removes itself, so the cursor is placed only once, on the first
				// draw after layout, when widths are known.
				view.getViewTreeObserver().removeOnPreDrawListener(this);

				Bundle arguments = getArguments();
				if (arguments != null) {
					// A stored temperature takes priority over a stored ARGB color.
					if (arguments.containsKey("CURSOR_POSITION_TEMPERATURE")) {
						float cursorTemperature = arguments.getFloat("CURSOR_POSITION_TEMPERATURE");
						// Inverse of the touch mapping: 150 on a 400 px bar puts the cursor 100 px
						// from the bar's left edge, vertically centered.
						float positionFraction = cursorTemperature / 600;
						float cursorX = colorTemperatureView.getX()
								+ positionFraction * colorTemperatureView.getWidth();
						float cursorY = colorTemperatureView.getY()
								+ colorTemperatureView.getHeight() / 2.0F;
						ColorTemperature temperatureColor = new ColorTemperature(cursorTemperature);
						updatePreviewColor(temperatureColor.toArgb());
						updateCursor(cursorX, cursorY);
						cursorState = State.PICKING_TEMPERATURE_COLOR;
					} else if (arguments.containsKey("CURSOR_POSITION_ARGB")) {
						// Derive cursor hue and saturation from color (ARGB) value
						int cursorColorArgb = arguments.getInt("CURSOR_POSITION_ARGB");
						Rgb cursorColor = new Rgb(cursorColorArgb);
						// Standard RGB-to-HSV hue, with each 60-degree sector chosen by the
						// largest component. For example, (1, 0.5, 0) gives a red maximum and a
						// hue of 0.5 × 60 / 1 = 30.
						float max = Math.max(cursorColor.r, Math.max(cursorColor.g, cursorColor.b));
						float min = Math.min(cursorColor.r, Math.min(cursorColor.g, cursorColor.b));
						float chroma = max - min;
						float hue;
						// For a gray, the chroma is 0, so both hue and saturation are 0 and the
						// cursor lands at the disk's center.
						if (chroma == 0) {
							hue = 0;
						} else {
							if (max == cursorColor.r) {
								hue = (cursorColor.g - cursorColor.b) * 60 / chroma;
								if (hue < 0) {
									hue += 360;
								}
							} else if (max == cursorColor.g) {
								hue = 120 + (cursorColor.b - cursorColor.r) * 60 / chroma;
							} else {
								hue = 240 + (cursorColor.r - cursorColor.g) * 60 / chroma;
							}
						}
						// Saturation is chroma / max, forced to 0 for black to avoid dividing by
						// zero.
						Hsv hsvColor = new Hsv(hue, max == 0 ? 0 : chroma / max, max);

						// Update the preview, cursor location, and picker state fields
						double hueAngle = Math.toRadians(hsvColor.hue);
						// Polar placement: the angle is the hue and the distance from the center
						// is saturation × radius. Width is used for both axes, so the disk is
						// taken as square. Screen y grows downward, so a hue of 90 at full
						// saturation sits directly below the center.
						float radius = colorRgbView.getWidth() / 2.0F;
						float cursorX = (float) (colorRgbView.getX() + radius + hsvColor.saturation * radius * Math.cos(hueAngle));
						float cursorY = (float) (colorRgbView.getY() + radius + hsvColor.saturation * radius * Math.sin(hueAngle));
						updatePreviewColor(cursorColorArgb);
						updateCursor(cursorX, cursorY);
						cursorState = State.PICKING_RGB_COLOR;
					}
				}

				// Returning false cancels this frame, so the next one is drawn with the cursor
				// already moved.
				return false;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state is preferred over the arguments, so the preview color last shown survives
		// recreation.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();

		if (bundle != null && bundle.containsKey("PREVIEW_COLOR_ARGB")) {
			updatePreviewColor(bundle.getInt("PREVIEW_COLOR_ARGB"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Drawable colorDrawable = colorPreviewView.getBackground();
		if (colorDrawable instanceof ColorDrawable) {
			// Stored as a serializable Integer, which getInt in onActivityCreated reads back.
			outState.putSerializable("PREVIEW_COLOR_ARGB",
			                         ((ColorDrawable) colorDrawable).getColor());
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();

		// Only a down touch chooses the picker: the disk is checked first, then the bar, then the
		// cursor. Any other down touch leaves pickState at 0, and the whole gesture is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ViewUtils.isPointWithinCircularView(colorRgbView, touchX, touchY)) {
				pickState = State.PICKING_RGB_COLOR;
				cursorState = pickState;
			} else if (ViewUtils.isPointWithinRectangularView(colorTemperatureView, touchX, touchY)) {
				pickState = State.PICKING_TEMPERATURE_COLOR;
				cursorState = pickState;
			} else if (cursorState == 0) {
				// There is no state yet
			} else if (cursor.getVisibility() == View.VISIBLE && ViewUtils.isPointWithinCircularView(cursor, touchX, touchY)) {
				pickState = cursorState;
			}
		}
		// Move events keep driving the picker chosen on down, even outside it. Points beyond the
		// disk are projected onto its rim, and saturation is capped at 1.
		if (pickState == State.PICKING_RGB_COLOR) {
			float hue = getHue(touchX, touchY);
			float saturation = getSaturation(touchX, touchY);
			float[] clippedPoint;
			if (ViewUtils.isPointWithinCircularView(colorRgbView, touchX, touchY)) {
				clippedPoint = new float[]{touchX, touchY};
			} else {
				// Project the touch point onto the edge of the color disk
				float radius = colorRgbView.getWidth() / 2.0F;
				float centerX = colorRgbView.getX() + radius;
				float centerY = colorRgbView.getY() + radius;
				double angle = ViewUtils.getAngle(centerX, centerY, touchX, touchY);
				clippedPoint = new float[]{centerX + (float) (Math.cos(angle) * radius),
						centerY + (float) (radius * Math.sin(angle))};
			}
			// Value is fixed at 1, so the preview always shows the full-brightness color.
			int selectedColor = new Hsv(hue, saturation, 1).toRgb().toArgb();
			updatePreviewColor(selectedColor);
			updateCursor(clippedPoint[0], clippedPoint[1]);
			callback.onRgbColorTouched(hue, saturation, timerBar.getProgress());
		} else if (pickState == State.PICKING_TEMPERATURE_COLOR) {
			float[] clippedPoint = ViewUtils.clipPointToRectangularView(colorTemperatureView, touchX, touchY);
			float colorTemperaturePosition = (clippedPoint[0] - colorTemperatureView.getX())
					/ colorTemperatureView.getWidth();
			float minTemperature = 0;
			float maxTemperature = 600;
			// A touch at a quarter of the bar's width gives 0.25 × 600 = 150.
			float temperature = minTemperature + (colorTemperaturePosition * maxTemperature);
			int selectedColor = ColorTemperature.fromMiredTemperature(temperature).toArgb();
			updatePreviewColor(selectedColor);
			// The y passed is the bar's top plus half the cursor height, which puts the cursor's
			// top edge at the bar's top. Only x follows the touch.
			updateCursor(clippedPoint[0], colorTemperatureView.getY() + cursor.getHeight() / 2.0F);
			callback.onTemperatureColorTouched(temperature);
		}

		// Cleared after processing, so the release position is still applied and reported.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			pickState = 0;
		}

		// Consuming every event keeps the move and up events of the gesture coming to this
		// listener.
		return true;
	}

	/**
	 * Converts the touch's angle around the disk center into a degree value. Positive angles are
	 * returned as they are, and others get 360 added: -90 becomes 270, and 0 becomes 360.
	 */
	private float getHue(float touchX, float touchY) {
		float centerX = colorRgbView.getX() + colorRgbView.getWidth() / 2.0F;
		float centerY = colorRgbView.getY() + colorRgbView.getWidth() / 2.0F;
		float angle = (float) Math.toDegrees(ViewUtils.getAngle(centerX, centerY, touchX, touchY));
		if (angle > 0) {
			return angle;
		} else {
			return (360 + angle);
		}
	}

	/**
	 * The distance from the center divided by the radius, capped at 1. With a radius of 200, a
	 * touch 100 px away gives 0.5.
	 */
	private float getSaturation(float touchX, float touchY) {
		float centerX = colorRgbView.getX() + colorRgbView.getWidth() / 2.0F;
		float centerY = colorRgbView.getY() + colorRgbView.getWidth() / 2.0F;
		float distance = ViewUtils.distanceBetween(touchX, touchY, centerX, centerY);
		return distance > colorRgbView.getWidth() / 2.0F ? 1
				: distance / (colorRgbView.getWidth() / 2.0F);
	}

	/**
	 * Offsets by half the cursor's size, so (x, y) becomes the cursor's center.
	 */
	private void updateCursor(float x, float y) {
		cursor.setVisibility(View.VISIBLE);
		cursor.setX(x - cursor.getWidth() / 2.0F);
		cursor.setY(y - cursor.getHeight() / 2.0F);
	}

	/**
	 * Dark text is used on bright colors and white text otherwise. The label stays transparent
	 * until the first update.
	 */
	private void updatePreviewColor(int argb) {
		colorPreviewView.setBackgroundColor(argb);
		if (Colors.isBrightColor(argb)) {
			selectedColorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));
		} else {
			selectedColorTextView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Represents states for this class.
	 */
	final static class State {

		/**
		 * Picking a color on the RGB color disk.
		 */
		public static final int PICKING_RGB_COLOR = 1;

		/**
		 * Picking a color on the color temperature bar.
		 */
		public static final int PICKING_TEMPERATURE_COLOR = 2;

		/**
		 * Constructor to prevent instantiation
		 */
		protected State() { }
	}
}
