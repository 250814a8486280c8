// Stand-in for the charting library's ViewPortHandler: the chart's content area and how far it is zoomed
// and scrolled; only what the stand-in charts use (this app only passes it on to its formatters).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public final class ViewPortHandler {

    private final RectF content = new RectF();
    /** Zoom factors, 1 when everything fits. */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /** Scroll, in pixels: how far the zoomed content is moved left (x) and down (y) from its start. */
    private float transX;
    private float transY;

    public RectF getContentRect() {
        return content;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
        limitTranslation();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    /**
     * Multiplies the zoom by the factors, within 1 and the maxima, keeping the content point under the
     * focus where it is.
     */
    public void zoom(float factorX, float factorY, float focusX, float focusY, float maxScaleX, float maxScaleY) {
        float width = content.width();
        float height = content.height();
        float fractionX = (focusX - content.left + transX) / (width * scaleX);
        float fractionY = (content.bottom - focusY + transY) / (height * scaleY);
        scaleX = Math.max(1f, Math.min(maxScaleX, scaleX * factorX));
        scaleY = Math.max(1f, Math.min(maxScaleY, scaleY * factorY));
        transX = fractionX * width * scaleX - (focusX - content.left);
        transY = fractionY * height * scaleY - (content.bottom - focusY);
        limitTranslation();
    }

    /** Lowers the horizontal zoom to maxScaleX if it is above. */
    public void limitScaleX(float maxScaleX) {
        scaleX = Math.max(1f, Math.min(maxScaleX, scaleX));
        limitTranslation();
    }

    public void translate(float dx, float dy) {
        transX += dx;
        transY += dy;
        limitTranslation();
    }

    /** Keeps the content filling the area: no scrolling past either end. */
    private void limitTranslation() {
        transX = Math.max(0f, Math.min(content.width() * (scaleX - 1f), transX));
        transY = Math.max(0f, Math.min(content.height() * (scaleY - 1f), transY));
    }
}
