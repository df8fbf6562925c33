/*
 * Runnable that, when run, calls the owning fragment's finishItemAction with the boolean captured
 * at construction.
 */
package app.contactlist;

public final class DelayedUpdateRunnable implements Runnable {
    public final ContactsListFragment owner;

    public final boolean flag;

    public DelayedUpdateRunnable(ContactsListFragment owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        owner.finishItemAction(flag);
    }
}
