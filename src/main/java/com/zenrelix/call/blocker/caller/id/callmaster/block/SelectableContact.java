/*
 * A registry entry that also carries the holder of the list row showing it, so selection changes
 * can restyle and animate that row.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import app.callblock.BlockedEntry;

public class SelectableContact extends BlockedEntry {
    public ContactsSelectAdapter.ViewHolder holder;

    public ContactsSelectAdapter.ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ContactsSelectAdapter.ViewHolder holder) {
        this.holder = holder;
    }

}
