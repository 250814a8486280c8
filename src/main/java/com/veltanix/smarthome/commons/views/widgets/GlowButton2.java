/*
 * Button whose background glow layer can be faded out in steps. setGlowAlpha sets the alpha of the
 * second layer of a LayerDrawable background, or of the whole background when it is not a layer
 * list. fadeRunnable lowers glowAlpha and reposts itself on fadeHandler until the alpha reaches
 * zero. The constructor starts with the glow hidden.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class GlowButton2 extends Button {
    Handler fadeHandler = new Handler();
    int glowAlpha = 255;
    Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 255, the values go 235, 215, …, 15 over twelve runs, each 100 ms
            // apart; the thirteenth run computes -5, clamps it to 0, applies it and does not
            // repost.
            glowAlpha -= 20;
            if (glowAlpha < 0) {
                glowAlpha = 0;
                setGlowAlpha(glowAlpha);
            } else {
                // apply the reduced alpha and schedule the next step
                setGlowAlpha(glowAlpha);
                fadeHandler.postDelayed(fadeRunnable, 100);
            }
        }
    };

    public GlowButton2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGlowAlpha(0);
    }

    void setGlowAlpha(final int glowAlpha) {
        try {
            // Layer index 1 is the one faded; mutate() gives this view its own drawable state, so
            // alpha changes do not affect other views that share the resource.
            LayerDrawable background = (LayerDrawable) getBackground();
            Drawable glowDrawable = background.getDrawable(1).mutate();
            glowDrawable.setAlpha(glowAlpha);
            return;
        } catch (ClassCastException e) {
            // background is not a layer list, fall back to the whole background
        }
        // Reached only when the cast above failed, so the alpha is applied to the entire
        // background instead.
        getBackground().mutate().setAlpha(glowAlpha);
    }
}
