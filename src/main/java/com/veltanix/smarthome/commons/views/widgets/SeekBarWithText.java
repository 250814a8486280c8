/*
 * Seek bar that, while the user drags, draws the current percentage just above the thumb. The
 * wrapping listener installed by setOnSeekBarChangeListener computes the text and measures it on
 * user-made changes, then forwards every callback to the caller's listener. onDraw places the text
 * using the thumb width that setThumb recorded. No text appears unless a listener has been set
 * through that method.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.calex.smarthome.R;

/**
 * Allows to display custom overlay text next to SeekBar's thumb.
 */
public class SeekBarWithText extends AppCompatSeekBar {
    /**
     * Recorded by setThumb; onDraw reads its bounds width as the thumb size.
     */
    Drawable mThumb;
    protected Paint textPaint;
    Rect textBounds = new Rect();
    protected String overlayText;
    /**
     * overlayText, without the '%', is used for measuring and for the empty check; the percent
     * form is what gets drawn.
     */
    protected String overlayTextWithPercent;

    public SeekBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarWithText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.GreyBoulder));
        textPaint.setTextSize((int) (12 * getContext().getResources().getDisplayMetrics().scaledDensity));
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    // The percentage is truncated: progress 37 with max 200 gives 18.5, shown as
                    // 18.
                    overlayText = String.valueOf((int) ((float) progress / getMax() * 100));
                    overlayTextWithPercent = overlayText + '%';
                    // textBounds is measured on the number without '%', and its centerX is what
                    // onDraw uses to center the text over the thumb.
                    textPaint.getTextBounds(overlayText, 0, overlayText.length(), textBounds);
                    invalidate();
                }
                // Forwarded for every change, including those made from code, so the listener
                // passed in must not be null.
                l.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                l.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                l.onStopTrackingTouch(seekBar);
                // Clearing the text makes the next onDraw return early, so the percentage
                // disappears at the next redraw.
                overlayText = null;
            }
        });
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(overlayText))
            return;

        canvas.save();

        final int iconSize = mThumb.getBounds().width();
        // Example: width 400, thumb offset 16 and paddings of 16 give 400; with a 32 px thumb, 368
        // remains for travel.
        final float seekBarWidth = getWidth() + (getThumbOffset() * 2) - getPaddingLeft() - getPaddingRight();
        final float availableSeekBarWidth = seekBarWidth - iconSize;
        final float relativeProgress = (float) getProgress() / getMax();
        final float seekBarTextLeft = getPaddingLeft() - getThumbOffset();
        // Continuing the example: progress 50 of 100 with left 0 gives 0 + 184 + 16 - centerX,
        // that is 190 when centerX is 10.
        float textX = seekBarTextLeft
                + availableSeekBarWidth * relativeProgress
                + iconSize / 2f
                - textBounds.centerX();
        // Only the left edge is clamped, so the text never starts left of the view.
        if (textX < 0)
            textX = 0;
        // A y of -4 puts the text baseline 4 pixels above the view's top edge.
        canvas.drawText(overlayTextWithPercent, textX, -4, textPaint);

        canvas.restore();
    }
}
