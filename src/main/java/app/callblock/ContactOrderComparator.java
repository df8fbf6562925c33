/*
 * A raw Comparator that sorts BlockedEntry items through ContactSettingsLoader.compareEntries,
 * passing along the loader captured at construction.
 */
package app.callblock;

import java.util.Comparator;

import com.zenrelix.call.blocker.caller.id.callmaster.block.ContactSettingsLoader;

public final class ContactOrderComparator implements Comparator {
    public final ContactSettingsLoader sorter;

    public ContactOrderComparator(ContactSettingsLoader sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast unchecked, so any element that is not a BlockedEntry throws
        // ClassCastException.
        return ContactSettingsLoader.compareEntries(this.sorter, (BlockedEntry) first, (BlockedEntry) second);
    }
}
