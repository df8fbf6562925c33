/*
 * Routes each click, with its view, to showSearchLayout on the CmDialpadFragment captured at
 * construction; the listener keeps no state beyond that final reference.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class ShowSearchClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public ShowSearchClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialpad.showSearchLayout(view);
    }
}
