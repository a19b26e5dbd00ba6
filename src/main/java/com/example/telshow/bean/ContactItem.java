/*
 * Wraps one Contact as a list row of item type 0, with a checked flag that starts out false.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Contact row (type 0) of the contact list.
 */
public class ContactItem implements MultiItemEntity {

    private Contact contact;
    private boolean checked;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int getItemType() {
        // ContactsActivity treats only rows of this class as selectable and returns their
        // getContact().
        return 0;
    }
}
