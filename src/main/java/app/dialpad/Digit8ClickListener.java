/*
 * Click listener that passes each click and its view to onDigit8Click on the CmDialpadFragment it
 * was constructed with; it keeps no other state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class Digit8ClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public Digit8ClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialpad.onDigit8Click(view);
    }
}
