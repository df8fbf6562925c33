/*
 * A ListView that passes drawing, touch, size and adapter changes to an optional FastScroller,
 * which setFastScrollEnabled creates or drops. While the scroller is null, each override only does
 * the ListView work. Once it is set, the scroller draws over the list, gets first claim on
 * touches, and is told each new size and adapter. An OutOfMemoryError in draw and any Exception in
 * layoutChildren go to Logger.logException instead of propagating.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import fastscroll.FastScroller;
import app.logging.Logger;

/**
 * ListView that supports fast scrolling
 */
public class IndexableListView extends ListView {
    /**
     * Whether fast scroll is enabled or not
     */
    public boolean fastScrollEnabled = false;

    /**
     * Fast scroller object
     */
    public FastScroller scroller = null;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
            // The scroller draws after super.draw, so it paints on top of the list rows.
            if (scroller != null) {
                scroller.draw(canvas);
            }
        } catch(OutOfMemoryError e) {
            Logger.logException(e);
        }
    }

    public FastScroller getScroller() {
        return scroller;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void layoutChildren() {
        try {
            super.layoutChildren();
        }
        catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the scroller claims the point, the whole gesture is intercepted and goes to
        // onTouchEvent instead of the child rows.
        if (scroller != null && scroller.shouldIntercept(ev.getX(), ev.getY())) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (scroller != null) {
            scroller.onSizeChanged(w, h, ow, oh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroller sees each event first, and normal list scrolling runs only when it returns
        // false.
        if (scroller != null && scroller.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (scroller != null) {
            scroller.setAdapter(adapter);
        }
    }

    @Override
    public void setFastScrollEnabled(boolean state) {
        fastScrollEnabled = state;

        if (state) {
            // Enabling again keeps the existing scroller, so its state survives repeated calls.
            if (scroller == null) {
                scroller = new FastScroller(getContext(), this);
            }
        } else {
            // Disabling stops and drops the scroller, and every override then falls back to plain
            // ListView behaviour.
            if (scroller != null) {
                scroller.stop();
                scroller = null;
            }
        }
    }
}
