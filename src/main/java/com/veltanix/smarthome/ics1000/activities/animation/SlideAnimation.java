/*
 * Slides one view onto or off the screen with a one-second TranslateAnimation whose offsets are
 * whole screen widths or heights, picked by a direction code. start reads the display size, sets
 * the start or end offset for that direction, makes the view visible and runs the animation, and
 * its listener sets the view to GONE at the end when hideOnEnd was passed. guiRunnable is a
 * separate frame-by-frame path that moves the view's Y itself from the startY, targetY, animCount
 * and animTotal fields and cancels anim_tmr on its last step.
 */
package com.veltanix.smarthome.ics1000.activities.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Timer;

@SuppressLint("NewApi")
public final class SlideAnimation {

    /**
     * Milliseconds handed to setDuration; nothing in the class changes it, so every call to start
     * animates for 1000 ms.
     */
    private int duration = 1000;
    float startY, targetY;
    int animCount, animTotal;
    View view;
    /**
     * Kept as a field so the end listener reads the flag from the most recent call to start.
     */
    boolean hideOnEnd;
    private Context context;

    Timer anim_tmr;

    public SlideAnimation(View v, Context c) {
        this.view = v;
        this.context = c;
    }

    private Handler guiHandler = new Handler();

    public void start(int direction, final boolean hideOnEnd) {
        this.hideOnEnd = hideOnEnd;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width;
        int height;

        // The Point-based getSize is called only on API 14 and newer; older releases fall back to
        // getWidth and getHeight, and the class-level NewApi suppression covers this guarded call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point size = new Point();

            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // Offsets are relative to the view's laid-out position, so 0 means where it normally sits,
        // and each known direction changes only one of the four. On a 1080x1920 display, code 1
        // runs Y from 1920 to 0 and code 7 runs X from 0 to -1080; an unknown code leaves all four
        // at 0, so the view stays put for the duration.
        float startX = 0, startY = 0, endX = 0, endY = 0;

        switch (direction) {
            case 1: // Bottom -> Center
                startY = height;
                break;
            case 2: // Top -> Center
                startY = -height;
                break;
            case 3: // Right -> Center
                startX = width;
                break;
            case 4: // Left -> Center
                startX = -width;
                break;
            case 5: // Center -> Up
                endY = -height;
                break;
            case 6: // Center -> Down
                endY = height;
                break;
            case 7: // Center -> Left
                endX = -width;
                break;
            case 8: // Center -> Right
                endX = width;
                break;
        }

        view.setVisibility(View.VISIBLE);

        TranslateAnimation translate = new TranslateAnimation(startX, endX, startY, endY);
        translate.setDuration(duration);
        // With fill-after off the view is drawn back at its own position when the animation ends,
        // so an outgoing slide only stays off screen when hideOnEnd hides it.
        translate.setFillAfter(false);
        translate.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (SlideAnimation.this.hideOnEnd) view.setVisibility(View.GONE);
            }
        });

        view.startAnimation(translate);

    }


    /**
     * Each run adds one to animCount; on reaching animTotal it places the view exactly at targetY
     * and cancels and clears anim_tmr, so anim_tmr must be set before that last step. Earlier
     * steps set Y between startY and targetY from the ratio of the two counters.
     */
    private final Runnable guiRunnable = new Runnable() {
      public void run() {
          animCount++;
          if (animCount == animTotal) {
              view.setY(targetY);
              anim_tmr.cancel();
              anim_tmr = null;
          } else {
              float new_y = (targetY - startY) * (animCount / animTotal) + startY;
              view.setY(new_y);
          }
      }
    };

}
