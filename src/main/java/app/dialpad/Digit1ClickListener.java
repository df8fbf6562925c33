/*
 * Click listener that passes each click and its view to onDigit1Click on the CmDialpadFragment it
 * was constructed with; it keeps no other state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class Digit1ClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public Digit1ClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialpad.onDigit1Click(view);
    }
}
