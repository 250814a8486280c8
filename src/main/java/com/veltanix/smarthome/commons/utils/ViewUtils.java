package com.veltanix.smarthome.commons.utils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * View related utility method.
 */
public final class ViewUtils {
	/**
	 * Convert a float value in dp to pixels.
	 *
	 * @param dp float value to convert
	 * @param context with which to convert dp to pixels with
	 * @return Value in pixels
	 */
	public static int getPixels(float dp, Context context) {
		// The result is truncated, e.g. 5 dp at density 1.5 gives 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Pixels per dp.
	 *
	 * @param context the context
	 * @return the density scale
	 */
	public static float getDensityScale(Context context) {
		// This is the dp-to-pixel scale, e.g. 240 dpi gives 1.5.
		return (1.f * context.getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * Round the corners of an ImageView.
	 *
	 * @param imageView the imageView to round the corners from
	 */
	public static void roundCorners(ImageView imageView) {
		// The drawable must be a BitmapDrawable; any other type throws ClassCastException.
		Bitmap myBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(imageView.getResources(), myBitmap);
		rounded.setCornerRadius(ViewUtils.getPixels(5, imageView.getContext()));
		imageView.setImageDrawable(rounded);
	}

	/**
	 * Retrieve the width of the widest view in a given {@link Adapter}.
	 * @param context The context.
	 * @param adapter The adapter (e.g. the adapter of a Spinner).
	 * @return The width in pixels.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
		int maxWidth = 0;
		int adapterCount = adapter.getCount();
		// Serves only as the parent argument for getView and is never attached.
		FrameLayout frameLayout = new FrameLayout(context);

		View view = null;

		for (int i = 0; i < adapterCount; i++) {
			// Passing the previous view lets the adapter reuse it; each view is measured before
			// the next call can change it.
			view = adapter.getView(i, view, frameLayout);

			// UNSPECIFIED as the measure spec lets each row take its natural width. An empty
			// adapter yields 0.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int measuredWidth = view.getMeasuredWidth();
			if (measuredWidth > maxWidth) {
				maxWidth = measuredWidth;
			}
		}
		return maxWidth;
	}

	/**
	 * Hide the system UI.
	 * @param activity The activity whose UI to hide.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void hideSystemUi(Activity activity) {
		// Below API 16, SYSTEM_UI_FLAG_FULLSCREEN is not available, so the window flag is used
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Hide the status bar
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}

	/**
	 * Show the system UI.
	 * @param activity The activity whose UI to show.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showSystemUi(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN rather than clearing it.
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			// Show the system bar
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	}

	/**
	 * Check if the point specified by px and py is within the given view for square views.
	 * @param view The view to check if the point (px,py) is within.
	 * @param px X coordinate of the point to check.
	 * @param py Y coordinate of the point to check.
	 * @return True iff the point is within the bounds of the view.
	 */
	public static boolean isPointWithinRectangularView(View view, float px, float py) {
		// getX and getY are in the parent's coordinates, so px and py must be too. All values are
		// truncated to int, and Rect.contains excludes the right and bottom edges.
		Rect viewRect = new Rect((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getWidth(), (int) view.getY() + view.getHeight());
		return viewRect.contains((int) px, (int) py);
	}

	/**
	 * Check if the point specified by px and py is within the given view for round views.
	 * @param view The view to check if the point (px,py) is within.
	 * @param px X coordinate of the point to check.
	 * @param py Y coordinate of the point to check.
	 * @return True iff the point is within the bounds of the view.
	 */
	public static boolean isPointWithinCircularView(View view, float px, float py) {
		float x = view.getX();
		float y = view.getY();
		// Only the width is used: the view is treated as a circle with that diameter, and the
		// height is ignored. Points exactly on the edge count as inside.
		float radius = view.getWidth() / 2.f;

		return distanceBetween(px, py, x + radius, y + radius) <= radius;
	}

	/**
	 * Get the distance between two points.
	 * @param x1 The x coordinate of the first point.
	 * @param y1 The y coordinate of the first point.
	 * @param x2 The x coordinate of the second point.
	 * @param y2 The y coordinate of the second point.
	 * @return The distance between the two points.
	 */
	public static float distanceBetween(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * Check if the point specified by px and py is within the given view. If not, the point will be clipped to the bounds of the view.
	 * @param view The view to check if the point (px,py) is within.
	 * @param px X coordinate of the point to check.
	 * @param py Y coordinate of the point to check.
	 * @return A float array containing the x and y coordinate, respectively, of the point within the bounds of the view.
	 */
	public static float[] clipPointToRectangularView(View view, float px, float py) {
		Rect viewRect = new Rect((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getWidth(), (int) view.getY() + view.getHeight());
		return clipPointToBounds(viewRect, px, py);
	}

	/**
	 * Check if the point specified by px and py is within the specified rectangle. If not, the point will be clipped to the bounds of the rectangle.
	 * @param viewRect The rectangle to check if the point (px,py) is within.
	 * @param px X coordinate of the point to check.
	 * @param py Y coordinate of the point to check.
	 * @return A float array containing the x and y coordinate, respectively, of the point within the bounds of the rectangle.
	 */
	public static float[] clipPointToBounds(Rect viewRect, float px, float py) {
		float clipX = px;
		// Clamping is inclusive on both sides, e.g. with left 0 and right 100, -5 becomes 0 and
		// 130 becomes 100.
		if (px < viewRect.left) {
			clipX = viewRect.left;
		} else if (px > viewRect.right) {
			clipX = viewRect.right;
		}

		float clipY = py;
		if (py < viewRect.top) {
			clipY = viewRect.top;
		} else if (py > viewRect.bottom) {
			clipY = viewRect.bottom;
		}

		return new float[] { clipX, clipY };
	}

	/**
	 * Angle between point one and two.
	 * @param x1 the x1
	 * @param y1 the y1
	 * @param x2 the x2
	 * @param y2 the y2
	 * @return the angle between point one and two
	 */
	public static double getAngle(float x1, float y1, float x2, float y2) {
		// Radians in (-π, π] from the positive x axis. Screen y grows downward, so (0,0) to (0,10)
		// gives π/2, a clockwise turn.
		return Math.atan2(y2 - y1, x2 - x1);
	}

}
