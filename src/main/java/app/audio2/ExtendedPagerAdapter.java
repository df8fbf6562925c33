/*
 * Supplies five pages of a ViewPager2: the dialpad, contact list, block settings and storage
 * settings pages of CallerPagerAdapter, plus a premium page as the fifth. The dialpad gets
 * arguments for formatting, cursor and an uppercased region code. getFragment returns a page's
 * live instance from the fragment manager by tag.
 */
package app.audio2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.audio.StorageSettingsFragment;
import app.callblock.BlockSettingsFragment;
import app.callrecorder.RegionStore;
import app.contactlist.ContactsListFragment;
import app.premium.PremiumFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

import java.util.Locale;

public class ExtendedPagerAdapter extends FragmentStateAdapter {
    public final Context context;
    public final FragmentActivity activity;

    public ExtendedPagerAdapter(FragmentActivity fa, Context context) {
        super(fa);
        this.context = context;
        this.activity = fa;
    }

    /**
     * The page's fragment once the pager has added it (FragmentStateAdapter tags it "f" + item
     * id), else null.
     */
    public Fragment getFragment(int position) {
        // With the default getItemId, which returns the position, the premium page at position 4
        // is found under "f4".
        return activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
    }

    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        if (position == 0) {
            Fragment tab = new CmDialpadFragment();
            Bundle args = new Bundle();
            args.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", true);
            args.putBoolean("EXTRA_CURSOR_VISIBLE", true);
            // The region is uppercased with an English locale so the device locale cannot change
            // the letters. A null region stays null.
            String defaultRegion = RegionStore.getInstance(context).getRegionOrDefault();
            if (defaultRegion != null) {
                defaultRegion = defaultRegion.toUpperCase(Locale.ENGLISH);
            }
            args.putString("EXTRA_REGION_CODE", defaultRegion);
            tab.setArguments(args);
            return tab;
        } else if (position == 1) {
            return new ContactsListFragment();
        } else if (position == 2) {
            return new BlockSettingsFragment();
        } else if (position == 3) {
            // Position 3 must be tested explicitly here, because the final else now catches the
            // premium page.
            return new StorageSettingsFragment();
        } else {
            // Serves position 4 and any higher position.
            return new PremiumFragment();
        }

    }

    @Override
    public int getItemCount() {
        // Five pages, matching the five branches of createFragment.
        return 5;
    }
}
