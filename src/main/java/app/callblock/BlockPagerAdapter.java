/*
 * Supplies the block tab's pager with a fresh blacklist or whitelist fragment by position.
 */
package app.callblock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;

/**
 * The two pages of the block tab: the blacklist at 0 and the whitelist at 1.
 */
public class BlockPagerAdapter extends FragmentPagerAdapter {

    public BlockPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the whitelist, and each call builds a new fragment.
        return position == 0 ? new SettingsBlacklistFragment() : new WhitelistFragment();
    }

    @Override
    public int getCount() {
        // Must match the positions getItem distinguishes.
        return 2;
    }
}
