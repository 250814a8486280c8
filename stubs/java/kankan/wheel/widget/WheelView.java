// Stand-in for the wheel widget's WheelView: a View that keeps its adapter and current item, shows the
// current item's text in the middle with its neighbours above and below, scrolls by dragging (snapping to
// an item on release) or by setCurrentItem with or without animation, and wraps around when cyclic; only
// the members this app calls.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    /** Rows shown: the current item in the middle and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final long SCROLL_DURATION = 400L;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * How far, in items, the shown wheel is from currentItem while it scrolls: the middle row shows the
     * position currentItem + scrollOffset.
     */
    private float scrollOffset;
    private ValueAnimator animator;
    private float lastTouchY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** The current item stays where it is, or moves to the new last item if the new adapter is shorter. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        stopScrolling();
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps around on a cyclic wheel and is ignored otherwise. With animation
     * the wheel scrolls there (the short way round when cyclic); getCurrentItem gives the new item at once.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        float shown = currentItem + scrollOffset;
        stopScrolling();
        currentItem = index;
        if (animated) {
            float distance = shown - index;
            if (cyclic) {
                distance -= Math.round(distance / count) * count;
            }
            scrollBack(distance);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = textPaint.measureText("00");
        for (int i = 0; i < itemsCount(); i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        int width = (int) Math.ceil(widest + textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(VISIBLE_ITEMS * itemHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0f, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, linePaint);
        canvas.drawLine(0f, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, linePaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float shown = currentItem + scrollOffset;
        float centring = -(textPaint.ascent() + textPaint.descent()) / 2f;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int i = (int) Math.floor(shown) - reach; i <= (int) Math.ceil(shown) + reach; i++) {
            int index = i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = (index % count + count) % count;
            }
            float distance = Math.abs(i - shown);
            // Rows fade out towards the edges; the middle row is solid.
            int alpha = (int) Math.max(0f, 255f * (1f - distance / reach));
            textPaint.setColor(Color.argb(alpha, 0x22, 0x22, 0x22));
            canvas.drawText(adapter.getItemText(index).toString(), x, middle + (i - shown) * itemHeight + centring, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimation();
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the next items to the middle.
                scrollOffset += (lastTouchY - event.getY()) / itemHeight();
                lastTouchY = event.getY();
                settleOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollBack(scrollOffset);
                return true;
            default:
                return true;
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textPaint.getFontSpacing() * 1.5f;
    }

    /**
     * Makes the item nearest the middle the current one, keeping the offset within half an item; a
     * wheel that is not cyclic stops at its first and last items.
     */
    private void settleOffset() {
        int count = itemsCount();
        while (scrollOffset > 0.5f) {
            if (!cyclic && currentItem == count - 1) {
                scrollOffset = 0f;
                break;
            }
            currentItem = (currentItem + 1) % count;
            scrollOffset -= 1f;
        }
        while (scrollOffset < -0.5f) {
            if (!cyclic && currentItem == 0) {
                scrollOffset = 0f;
                break;
            }
            currentItem = (currentItem - 1 + count) % count;
            scrollOffset += 1f;
        }
    }

    /** Scrolls from the given offset back to the current item. */
    private void scrollBack(float fromOffset) {
        scrollOffset = fromOffset;
        if (fromOffset == 0f) {
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fromOffset, 0f);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops an animated scroll where it is. */
    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void stopScrolling() {
        cancelAnimation();
        scrollOffset = 0f;
    }
}
