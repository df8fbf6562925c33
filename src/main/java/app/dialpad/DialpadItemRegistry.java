/*
 * Lazily created process-wide holder of one mutable list of DialpadViewState items: getInstance
 * creates the single instance on its first call, and getItems always returns the same list, which
 * callers share and modify directly.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

import java.util.ArrayList;

/**
 * Lazily created shared holder of the dialpad view state list.
 */
public class DialpadItemRegistry {
    public static DialpadItemRegistry instance;
    public ArrayList<DialpadViewState> items = new ArrayList<>();

    public static DialpadItemRegistry getInstance() {
        if (instance == null)
            instance = new DialpadItemRegistry();

        return instance;
    }

    public ArrayList<DialpadViewState> getItems() {
        return items;
    }

}
