/*
 * A menu row with an int image id, a text and an on/off choice. The choice is the only value that
 * can change after construction, and getItemType ties the row to MenuRvAdapter's TYPE_SELECTABLE.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.view.adapter.MenuRvAdapter;

/**
 * Menu row with an on/off state (MenuRvAdapter.MenuItemType.TYPE_SELECTABLE).
 */
public class MenuSelectableItem implements MultiItemEntity {

    private int imgId;
    private String content;
    private boolean choice;

    public MenuSelectableItem(int imgId, String content, boolean choice) {
        this.imgId = imgId;
        this.content = content;
        this.choice = choice;
    }

    public int getImgId() {
        return imgId;
    }

    public String getContent() {
        return content;
    }

    public boolean isChoice() {
        return choice;
    }

    /**
     * Changes only this object; what the list shows depends on the row being bound again.
     */
    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    @Override
    public int getItemType() {
        return MenuRvAdapter.MenuItemType.TYPE_SELECTABLE;
    }
}
