/*
 * Long-click listener that calls onPlusLongClick on the fragment given at construction, passing
 * the view and returning its result as whether the long click was consumed.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class PlusLongClickListener implements View.OnLongClickListener {
    public final CmDialpadFragment dialpad;

    public PlusLongClickListener(CmDialpadFragment dialpadFragment) {
        this.dialpad = dialpadFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.dialpad.onPlusLongClick(view);
    }
}
