/*
 * Compound view that shows a color swatch inside an optional ring image, with a text label on top,
 * all taken from the view_color_control layout. setRing swaps the ring drawable, and setColor
 * tints the circle and picks black or white label text to match. The three child references are
 * looked up in onFinishInflate, so the setters need that callback to have run first.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.color.Colors;

@SuppressWarnings("unused")
public class ColorRingView extends FrameLayout {
    /**
     * Each ring kind carries the drawable resource that setRing loads; NONE carries 0, so choosing
     * it loads no ring image.
     */
    public enum Ring {
        NONE(0),
        TEMPERATURE(R.drawable.color_ring_temperature),
        RGB(R.drawable.color_ring_rgb);

        int drawable;

        Ring(@DrawableRes int drawable) {
            this.drawable = drawable;
        }
    }

    private ImageView ringImageView;
    private ImageView circleImageView;
    private TextView textView;

    /**
     * Records the ring last applied, so repeated setRing calls with the same value skip reloading
     * the image; because it starts as NONE, a first call with NONE does nothing.
     */
    private Ring currentRing = Ring.NONE;

    public ColorRingView(Context context) {
        this(context, null);
    }

    public ColorRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_color_control, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ringImageView = (ImageView) findViewById(R.id.ring);
        circleImageView = (ImageView) findViewById(R.id.circle);
        // The text view's id comes from the support library's R class, not the app's.
        textView = (TextView) findViewById(android.support.v4.R.id.text);
    }

    public void setRing(Ring ring) {
        // Enum constants are singletons, so the identity comparison is enough to detect "same
        // ring".
        if (ring != currentRing) {
            ringImageView.setImageResource(ring.drawable);
            currentRing = ring;
        }
    }

    public void setColor(@ColorInt int color) {
        ImageViewCompat.setImageTintList(circleImageView, ColorStateList.valueOf(color));
        // Colors.isBrightColor picks Black text on bright swatches and White text on dark ones,
        // keeping the label readable whatever tint the circle gets.
        textView.setTextColor(ContextCompat.getColor(getContext(),
                Colors.isBrightColor(color) ? R.color.Black : R.color.White));
    }

    public void setText(@StringRes int textId) {
        textView.setText(textId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }
}
