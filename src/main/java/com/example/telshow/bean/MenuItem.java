/*
 * A menu row with an int image id and a text, both fixed at construction, whose item type is
 * MenuRvAdapter's TYPE_NO_CHOICE.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.view.adapter.MenuRvAdapter;

/**
 * Plain menu row (MenuRvAdapter.MenuItemType.TYPE_NO_CHOICE).
 */
public class MenuItem implements MultiItemEntity {

    private int imgId;
    private String content;

    public MenuItem(int imgId, String content) {
        this.imgId = imgId;
        this.content = content;
    }

    public int getImgId() {
        return imgId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getItemType() {
        // The constant is read from MenuRvAdapter, so this row and the adapter's layout choice
        // always use the same value.
        return MenuRvAdapter.MenuItemType.TYPE_NO_CHOICE;
    }
}
