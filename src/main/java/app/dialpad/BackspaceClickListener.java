/*
 * Click listener that sends each click, with its view, to onBackspaceClick on the
 * CmDialpadFragment given at construction; that final reference is its only state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class BackspaceClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public BackspaceClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialpad.onBackspaceClick(view);
    }
}
