/*
 * Image button that plays a cross-fade on a TransitionDrawable and ignores clicks until that
 * sequence finishes. startAnimation builds an AnimatorSet on first use: Transition, with duration
 * 0, jumps the drawable to its second layer, and ReverseTransition, starting about 1000 ms after
 * the set starts, fades back over 300 ms. performClick forwards to the normal click handling only
 * when a new run actually started. stopAnimation cancels a run and snaps the drawable back to its
 * first layer.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class ImageButtonWithCooldown extends AppCompatImageButton {
    private AnimatorSet animatorSet;

    public ImageButtonWithCooldown(final Context context) {
        super(context);
    }

    public ImageButtonWithCooldown(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonWithCooldown(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false while a run is in progress, which is how performClick tells that the button is
     * still cooling down.
     */
    public final boolean startAnimation() {
        if (animatorSet == null) {
            final ValueAnimator transition = new Transition().setDuration(0);
            final ValueAnimator reverseTransition = new ReverseTransition().setDuration(300L);

            animatorSet = new AnimatorSet();
            // The two animators only time the sequence; their start() overrides drive the
            // TransitionDrawable. after(1000) delays the reverse, so one cycle lasts roughly 1.3
            // s.
            animatorSet.play(transition).before(reverseTransition);
            animatorSet.play(reverseTransition).after(1000);
        }

        if (animatorSet.isRunning()) {
            return false;
        } else {
            animatorSet.start();
            return true;
        }
    }

    public final void stopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            // resetTransition is needed because cancelling the animators does not undo the
            // drawable change already started by Transition.
            animatorSet.cancel();
            final Drawable drawable = getDrawable();
            if (drawable instanceof TransitionDrawable) {
                final TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                transitionDrawable.resetTransition();
            }
        }
    }

    @Override
    public boolean performClick() {
        // The && short-circuits, so while cooling down super.performClick is skipped and the
        // OnClickListener does not fire.
        return startAnimation() && super.performClick();
    }

    /**
     * The 0 to 1 int values only give the animator something to run; the real effect happens in
     * start().
     */
    private final class Transition extends ValueAnimator {

        Transition() {
            setIntValues(0, 1);
        }

        @Override
        public final void start() {
            super.start();
            final Drawable drawable = getDrawable();
            if (drawable instanceof TransitionDrawable) {
                final TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                transitionDrawable.setCrossFadeEnabled(true);
                // With the duration set to 0 in startAnimation, startTransition(0) shows the
                // second layer at once.
                transitionDrawable.startTransition((int) getDuration());
            }
        }
    }

    private final class ReverseTransition extends ValueAnimator {

        ReverseTransition() {
            setIntValues(0, 1);
        }

        @Override
        public final void start() {
            super.start();
            final Drawable drawable = getDrawable();
            if (drawable instanceof TransitionDrawable) {
                final TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                // Fades back to the first layer over the animator's 300 ms duration.
                transitionDrawable.reverseTransition((int) getDuration());
            }
        }
    }
}
