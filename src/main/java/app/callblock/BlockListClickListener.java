package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;

/**
 * Routes a click to the fragment's sort handler, along with the clicked view.
 */
public final class BlockListClickListener implements View.OnClickListener {
    public final WhitelistFragment fragment;

    public BlockListClickListener(WhitelistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onSortToggle(view);
    }
}
