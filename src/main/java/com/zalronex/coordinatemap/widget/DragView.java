/*
 * A RelativeLayout that the user drags with one finger by changing its translation, reporting each
 * down, move and up to a DragListener. offsetX/offsetY hold the committed translation; during a
 * gesture dragDeltaX/dragDeltaY add the finger's travel since touch-down, and on release the delta
 * is folded into the offset. alignToWindowPoint moves the same offset from code, so dragging and
 * alignment share one position. A listener must be set before the first touch, because every touch
 * event calls it.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DragView extends RelativeLayout {
    int offsetX = 0, offsetY = 0;
    int dragDeltaX, dragDeltaY;
    private int downRawX, downRawY;
    private DragListener dragListener;
    private float pivotXFraction = 0.5f;
    private float pivotYFraction = 0f;
    private float anchorXFraction = 0f;
    private float anchorYFraction = 0f;

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float clampFraction(float fraction) {
        if (fraction < 0f) return 0f;
        if (fraction > 1f) return 1f;
        return fraction;
    }

    public void setPivot(float xFraction, float yFraction) {
        pivotXFraction = clampFraction(xFraction);
        pivotYFraction = clampFraction(yFraction);
    }

    public void setAnchor(float xFraction, float yFraction) {
        anchorXFraction = xFraction;
        anchorYFraction = yFraction;
    }

    /**
     * The view must already be laid out. getLocationInWindow already includes the current
     * translation, so only the difference is added to offsetX. Example: width 200, pivot 0.5,
     * anchor 0, left edge at 50 and x = 300 give offsetX += 300 - 50 - 100 = 150, which puts the
     * centre at 300.
     */
    public void alignToWindowPoint(int x, int y) {
        int[] location = new int[2];
        getLocationInWindow(location);
        offsetX += x - location[0] - Math.round(getWidth() * pivotXFraction) + Math.round(getWidth() * anchorXFraction);
        offsetY += y - location[1] - Math.round(getHeight() * pivotYFraction) + Math.round(getHeight() * anchorYFraction);
        setTranslationX(offsetX);
        setTranslationY(offsetY);
    }

    /**
     * Claims every touch, so child views never receive touch events and the whole layout acts as
     * one drag handle.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because view-local ones would shift as the translation
        // moves the view under the finger.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;
                dragDeltaX = dragDeltaY = 0;
                dragListener.onDown(rawX, rawY);
                break;
            case MotionEvent.ACTION_MOVE:
                dragDeltaX = rawX - downRawX;
                dragDeltaY = rawY - downRawY;
                setTranslationX(offsetX + dragDeltaX);
                setTranslationY(offsetY + dragDeltaY);
                dragListener.onMove(rawX, rawY);
                break;
            case MotionEvent.ACTION_UP:
                offsetX += dragDeltaX;
                offsetY += dragDeltaY;
                dragListener.onUp(rawX, rawY);
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public interface DragListener {
        void onDown(int x, int y);
        void onMove(int x, int y);
        void onUp(int x, int y);
    }
}
