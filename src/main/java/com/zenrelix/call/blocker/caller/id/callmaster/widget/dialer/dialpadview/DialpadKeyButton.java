package com.zenrelix.call.blocker.caller.id.callmaster.widget.dialer.dialpadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * One key of the dialpad: a frame holding the key's number and letters.
 */
public class DialpadKeyButton extends FrameLayout {

    /**
     * Spoken for the key's long-press action (voicemail on 1, '+' on 0); null when it has none.
     */
    public CharSequence longHoverContentDescription;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongHoverContentDescription(CharSequence contentDescription) {
        longHoverContentDescription = contentDescription;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (longHoverContentDescription != null && isLongClickable()) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                    AccessibilityNodeInfo.ACTION_LONG_CLICK, longHoverContentDescription));
        }
    }
}
