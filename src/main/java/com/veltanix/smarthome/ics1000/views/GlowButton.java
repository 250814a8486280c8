/*
 * Fades a glow back to a plain image: fadeRunnable redraws the onId layered drawable with layer 1
 * at falling alpha every 100 ms, then shows offId. Both ids must hold drawable resources before
 * the runnable is posted.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlowButton extends ImageView {
	public int offId = -1;
	int onId = -1;

	Handler fadeHandler = new Handler();

	int glowAlpha = 255;

	Runnable fadeRunnable = new Runnable() {

		@Override
		public void run() {
			LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(onId);
			Drawable glow = drawable.getDrawable(1);

			// From 255, twelve runs draw alpha 235 down to 15; the thirteenth gives -5 and ends
			// the fade.
			glowAlpha -= 20;
			if(glowAlpha < 0) {
				// Resets to full alpha so the next fade starts bright.
				glowAlpha = 255;
				glow.setAlpha(glowAlpha);
				setImageResource(offId);
			} else {
				glow.setAlpha(glowAlpha);
				setImageDrawable(drawable);
				fadeHandler.postDelayed(fadeRunnable, 100);
			}
		}
	};

	public GlowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
