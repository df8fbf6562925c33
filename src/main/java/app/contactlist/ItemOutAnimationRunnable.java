/*
 * Deferred task posted by collapseItemAt that plays the accelerating row animation on the item
 * just collapsed.
 */
package app.contactlist;

public final class ItemOutAnimationRunnable
    implements Runnable
{

    public ItemOutAnimationRunnable(ContactItem state)
    {
        this.state = state;
    }

    @Override
    public final void run()
    {
        ContactListAdapter.runItemOutAnimation(state);
    }

    public final ContactItem state;
}
