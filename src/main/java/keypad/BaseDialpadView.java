package keypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical grid of dialpad keys; the subclass labels the keys.
 */
public abstract class BaseDialpadView extends LinearLayout {

    public BaseDialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setCanDigitsBeEdited(boolean canBeEdited);

    public abstract void setShowVoicemailButton(boolean show);
}
