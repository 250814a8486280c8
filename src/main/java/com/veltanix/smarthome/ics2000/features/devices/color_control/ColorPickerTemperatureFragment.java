/*
 * A vertical color-temperature picker: a touch on the bar maps its height to a value from 600 at
 * the top to 0 at the bottom. It moves a centered thumb cursor, recolors a preview and reports
 * each value to the host's ColorControlCallback. The gesture rules match the combined picker: only
 * a down touch on the bar or on the visible cursor starts picking, and lifting or cancelling ends
 * it. A one-shot pre-draw listener restores the preview color and the cursor from the fragment
 * arguments once the views have sizes.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;

/**
 * A Color Temperature picker Fragment.
 * <p>
 * A color displayed in a preview when moving on the color bar and picking a color.
 * It is usually displayed on top of the Fragment.
 */
public final class ColorPickerTemperatureFragment extends DebuggableFragment implements View.OnTouchListener {

	private ImageView colorTemperatureView;

	private ImageView colorPreviewView;
	private TextView selectedColorTextView;
	private ImageView cursor;

	/**
	 * Set only when the host context implements ColorControlCallback, and cleared on detach.
	 */
	private ColorControlCallback callback;

	/**
	 * Which picker the current gesture drives (0 = none). It is cleared after ACTION_UP or ACTION_CANCEL.
	 */
	private int pickState;
	/**
	 * The picker the cursor sits on, or 0 before any pick or restore. It lets a down touch on the
	 * cursor resume picking.
	 */
	private int cursorState;

	/**
	 * Creates a new ColorPickerTemperatureFragment instance.
	 *
	 * @param previewColorArgb the initial preview color
	 * @return a new ColorPickerTemperatureFragment instance
	 */
	public static ColorPickerTemperatureFragment newInstanceWithColorPreview(int previewColorArgb) {
		Bundle args = new Bundle();
		args.putInt("PREVIEW_COLOR_ARGB", previewColorArgb);

		ColorPickerTemperatureFragment fragment = new ColorPickerTemperatureFragment();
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
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_picker_thumb);

		// The cursor is a child of the root view, so its setX and setY share the root's touch
		// coordinates. It stays hidden until the first pick or restore.
		cursor = new ImageView(getContext());
		cursor.setImageDrawable(drawable);
		cursor.setVisibility(View.INVISIBLE);

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.color_temperature_picker_fragment, container, false);
		view.addView(cursor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		                                                ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		colorPreviewView = (ImageView) view.findViewById(R.id.color_preview);
		colorTemperatureView = (ImageView) view.findViewById(R.id.temperature_color_picker);

		selectedColorTextView = (TextView) view.findViewById(R.id.selected_color);
		selectedColorTextView.setTextColor(Color.TRANSPARENT);

		ViewUtils.roundCorners(colorTemperatureView);

		view.setOnTouchListener(this);

		// Set correct cursor position for colorTemperatureView on layout recreate
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override public boolean onPreDraw() {
				// The listener removes itself, so the restore runs only once, after layout has
				// given the bar its size.
				view.getViewTreeObserver().removeOnPreDrawListener(this);

				Bundle arguments = getArguments();
				// The preview color is applied first, so a stored cursor temperature below
				// overrides it with its own color.
				if (arguments != null && arguments.containsKey("PREVIEW_COLOR_ARGB")) {
					updatePreviewColor(arguments.getInt("PREVIEW_COLOR_ARGB"));
				}

				// Set correct cursor position colorTemperatureView on layout recreate
				Bundle cursorArguments = getArguments();
				if (cursorArguments != null && cursorArguments.containsKey("CURSOR_POSITION_TEMPERATURE")) {
					float cursorTemperature = cursorArguments.getFloat("CURSOR_POSITION_TEMPERATURE");
					// The top of the bar is 600 and the bottom is 0: a temperature of 150 gives
					// 0.75, which puts the cursor three quarters of the way down.
					float positionFraction = 1 - (cursorTemperature / 600);
					float cursorX = colorTemperatureView.getX() + colorTemperatureView.getWidth() / 2.0F;
					float cursorY = colorTemperatureView.getY()
							+ positionFraction * colorTemperatureView.getHeight();
					ColorTemperature temperatureColor = new ColorTemperature(cursorTemperature);
					updatePreviewColor(temperatureColor.toArgb());
					updateCursor(cursorX, cursorY);
					cursorState = State.PICKING_TEMPERATURE_COLOR;
				}

				// Returning false cancels this frame, so the next one is drawn with the restored
				// cursor.
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();

		// A down touch inside the bar starts picking. Otherwise, a down touch within the visible
		// cursor's circle resumes the last picker, and any other down touch is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The bounds are cut to whole pixels, and Rect.contains excludes the right and bottom
			// edges.
			if (new Rect((int) colorTemperatureView.getX(), (int) colorTemperatureView.getY(),
					(int) colorTemperatureView.getX() + colorTemperatureView.getWidth(),
					(int) colorTemperatureView.getY() + colorTemperatureView.getHeight()).contains((int) touchX, (int) touchY)) {
				pickState = State.PICKING_TEMPERATURE_COLOR;
				cursorState = pickState;
			} else if (cursorState == 0) {
				// There is no state yet
			} else if (cursor.getVisibility() == View.VISIBLE) {
				// Hit test against a circle whose diameter is the cursor's width, centered on the
				// cursor.
				float cursorRadius = cursor.getWidth() / 2.0F;
				float cursorCenterX = cursor.getX() + cursorRadius;
				float cursorCenterY = cursor.getY() + cursorRadius;
				float cursorTouchDistance = (float) Math.sqrt((cursorCenterX - touchX) * (cursorCenterX - touchX)
						+ (cursorCenterY - touchY) * (cursorCenterY - touchY));
				if (cursorTouchDistance <= cursorRadius) {
					pickState = cursorState;
				}
			}
		}
		if (pickState == State.PICKING_TEMPERATURE_COLOR) {
			Rect colorTemperatureRectangle = new Rect((int) colorTemperatureView.getX(), (int) colorTemperatureView.getY(),
					(int) colorTemperatureView.getX() + colorTemperatureView.getWidth(),
					(int) colorTemperatureView.getY() + colorTemperatureView.getHeight());
			// Clamps the point into the bar, with the right and bottom edges included, so dragging
			// past the ends gives 600 or 0.
			if (touchX < colorTemperatureRectangle.left) {
				touchX = colorTemperatureRectangle.left;
			} else if (touchX > colorTemperatureRectangle.right) {
				touchX = colorTemperatureRectangle.right;
			}
			if (touchY < colorTemperatureRectangle.top) {
				touchY = colorTemperatureRectangle.top;
			} else if (touchY > colorTemperatureRectangle.bottom) {
				touchY = colorTemperatureRectangle.bottom;
			}
			float[] clippedPoint = {touchX, touchY};
			// On a 400 px bar, a touch 100 px below the top gives 1 - 0.25 = 0.75, and so 450.
			float colorTemperaturePosition = 1 - (clippedPoint[1] - colorTemperatureView.getY())
					/ colorTemperatureView.getHeight();
			float minTemperature = 0;
			float maxTemperature = 600;
			float temperature = minTemperature + (colorTemperaturePosition * maxTemperature);
			int selectedColor = ColorTemperature.fromMiredTemperature(temperature).toArgb();
			updatePreviewColor(selectedColor);
			// Keeps the thumb centered on the bar; only its vertical position
			// follows the touch.
			updateCursor(colorTemperatureView.getX() + colorTemperatureView.getWidth() / 2.0F, clippedPoint[1]);
			callback.onTemperatureColorTouched(temperature);
		}

		// Cleared after the event is handled, so the release position is still reported.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			pickState = 0;
		}

		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	/**
	 * Offsets by half the cursor's size, so (x, y) is the cursor's center.
	 */
	private void updateCursor(float x, float y) {
		cursor.setVisibility(View.VISIBLE);
		cursor.setX(x - cursor.getWidth() / 2.0F);
		cursor.setY(y - cursor.getHeight() / 2.0F);
	}

	/**
	 * Black text on bright colors and white otherwise, replacing the transparent text set when the
	 * view is created.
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
		 * Picking a color on the color temperature bar.
		 */
		public static final int PICKING_TEMPERATURE_COLOR = 1;

		/**
		 * Constructor to prevent instantiation
		 */
		protected State() { }
	}
}
