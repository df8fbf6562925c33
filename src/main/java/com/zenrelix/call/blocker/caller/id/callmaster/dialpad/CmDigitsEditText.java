/*
 * Digit entry field for the dialpad that keeps the system keyboard closed. The constructor adds
 * the no-suggestions flag and turns off showing the soft input on focus, and both focus changes
 * and touches hide the keyboard again whenever the input method is active for this field.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import digits.DigitsEditText;

public class CmDigitsEditText extends DigitsEditText {

    public CmDigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing the flag keeps the input type set from XML attributes instead of replacing it.
        int inputType = getInputType(); // Make sure we don't replace all of the existing attrs.
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        setInputType(inputType);
        setShowSoftInputOnFocus(false);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs first so touches still reach the field before the keyboard is
        // hidden, and its result is returned unchanged.
        boolean result = super.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return result;
    }


}
