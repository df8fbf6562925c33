/*
 * Deferred task that, when the handler runs it, starts the adapter's collapse animation on its
 * stored snapshot.
 */
package app.contactlist;

public final class CollapseAnimationRunnable implements Runnable {

    public CollapseAnimationRunnable(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        ContactListAdapter.runCollapseAnimation(adapter);
    }

    public final ContactListAdapter adapter;
}
