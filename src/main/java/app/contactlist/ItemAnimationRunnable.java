/*
 * Deferred task posted by expandItem that animates the adapter's previous expanded-row copy, if
 * there is one, together with the stored item.
 */
package app.contactlist;

public final class ItemAnimationRunnable implements Runnable {

    public ItemAnimationRunnable(ContactListAdapter adapter, ContactItem state) {
        this.adapter = adapter;
        this.state = state;
    }

    @Override
    public final void run() {
        ContactListAdapter.runSwitchAnimation(adapter, state);
    }

    public final ContactListAdapter adapter;
    public final ContactItem state;
}
