/*
 * Click listener that forwards every click, with the clicked view, to the owning fragment's
 * addContact.
 */
package app.contactlist;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final ContactsListFragment owner;

    public ActionClickListener(ContactsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.addContact(view);
    }
}
