/*
 * A ListView that reports the start and end of each touch gesture to an optional TouchCallbacks
 * listener before normal touch handling. ACTION_DOWN triggers onTouchStart, ACTION_UP or
 * ACTION_CANCEL trigger onTouchEnd, and other actions trigger neither. An exception from the
 * parent handler is logged and the event is reported as not handled.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.widget.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;

public class TouchableListView extends CustomListView {

    public TouchCallbacks callbacks;

    public interface TouchCallbacks {

        void onTouchStart();

        void onTouchEnd();
    }

    public void setCallbacks(TouchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public TouchableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks != null) {
            // getActionMasked strips the pointer index, so a second finger lifting
            // (ACTION_POINTER_UP) does not end the touch.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    callbacks.onTouchStart();
                    break;
                }
                // CANCEL also counts as an end, so a gesture taken away mid-way still gets an
                // onTouchEnd.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    callbacks.onTouchEnd();
                    break;
                }
            }
        }
        try {
            return super.onTouchEvent(event);
        }
        catch(Exception e) {
            Logger.logException(e);
            // Returning false marks the event as not consumed.
            return false;
        }
    }
}
