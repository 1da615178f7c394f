/*
 * Scrolls like a ScrollView while scrollingEnabled is true; while it is false, it neither
 * intercepts touches nor handles them.
 */
package com.belmebex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off, so a child can have the touches.
 */
public class LockableScrollView extends ScrollView {
    /**
     * True by default, so the view starts as a plain ScrollView.
     */
    public boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, super is skipped and false is returned, so child views keep every
        // gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches that reach this view go unconsumed, so nothing scrolls.
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
