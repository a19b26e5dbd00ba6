package com.example.telshow.entity;

import java.util.List;

/**
 * A theme with the contacts it is applied to (ContactAdapter); not persisted.
 */
public class ThemeEntity {

    /**
     * name holds the theme's title. contactsEntityList is null until it is set.
     */
    private String name;
    private List<ContactsEntity> contactsEntityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContactsEntity> getContactsEntityList() {
        return contactsEntityList;
    }

    public void setContactsEntityList(List<ContactsEntity> contactsEntityList) {
        this.contactsEntityList = contactsEntityList;
    }
}
