/*
 * Adds nothing to MyAd except the menu item type, so one ad object can sit directly in the menu
 * list as a TYPE_MY_AD row.
 */
package com.example.telshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.myads.bean.MyAd;
import com.example.telshow.view.adapter.MenuRvAdapter;

/**
 * Menu row showing one of our own ads (MenuRvAdapter.MenuItemType.TYPE_MY_AD).
 */
public class MenuMyAdItem extends MyAd implements MultiItemEntity {

    /**
     * The five values go to MyAd unchanged and in the same order.
     */
    public MenuMyAdItem(String title, String pkn, String content, String icon, String big_icon) {
        super(title, pkn, content, icon, big_icon);
    }

    @Override
    public int getItemType() {
        return MenuRvAdapter.MenuItemType.TYPE_MY_AD;
    }
}
