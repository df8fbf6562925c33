/*
 * Plain EditText subclass with only the (Context, AttributeSet) constructor that layout inflation
 * calls, so it changes no behaviour of its own.
 */
package digits;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Field of the dialled digits.
 */
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
