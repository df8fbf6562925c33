/*
 * Routes each click, with its view, to hideDialpadAndShowButton on the CmDialpadFragment captured
 * at construction; the listener keeps no other state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class HideDialpadClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public HideDialpadClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialpad.hideDialpadAndShowButton(view);
    }
}
