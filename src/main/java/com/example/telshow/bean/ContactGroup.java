/*
 * Groups contacts under one initial. The list starts empty, and getContacts hands out that same
 * list, so adding through it or through addContact changes the group.
 */
package com.example.telshow.bean;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup {

    private String initial;
    private List<Contact> contacts = new ArrayList<>();

    public ContactGroup(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }
}
