/*
 * Row state for one contact, tying it to its container layout and card view holder;
 * SettingsLoadTask stores blocked and whitelisted in the inherited expanded and checked flags.
 */
package app.contactlist;

import android.widget.LinearLayout;

import app.calllog.RowState;

public class ContactItem extends RowState {
    public LinearLayout container;
    public ContactListAdapter.ViewHolder card;

    public ContactListAdapter.ViewHolder getCard() {
        return card;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setCard(ContactListAdapter.ViewHolder card) {
        this.card = card;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }
}
