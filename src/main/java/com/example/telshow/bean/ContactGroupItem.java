/*
 * A list row that carries only an initial and reports item type 1, which marks it as a group
 * header rather than a contact.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Group header row (type 1) of the contact list.
 */
public class ContactGroupItem implements MultiItemEntity {

    private String initial;

    public ContactGroupItem(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int getItemType() {
        // Must stay different from ContactItem's 0, or the adapter cannot tell headers from
        // contacts.
        return 1;
    }
}
