/*
 * Runnable that, when run, calls the owning fragment's notifyAdapterChanged.
 */
package app.contactlist;

public final class RefreshRunnable implements Runnable {
    public final ContactsListFragment owner;

    public RefreshRunnable(ContactsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyAdapterChanged();
    }
}
