/*
 * Holds one process-wide list of SelectableContact items, created lazily on the first getInstance
 * call and shared with every caller.
 */
package app.callblock;

import java.util.ArrayList;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SelectableContact;

public class BlockedNumberRegistry {
    public static BlockedNumberRegistry instance;

    public ArrayList<SelectableContact> entries = new ArrayList<>();

    public static BlockedNumberRegistry getInstance() {
        if (instance == null) {
            instance = new BlockedNumberRegistry();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so edits made by one caller are visible to all the
     * others.
     */
    public ArrayList<SelectableContact> getEntries() {
        return this.entries;
    }
}
