/*
 * Pairs a permission string with a title and a granted flag given at construction, plus an int id
 * that is set separately.
 */
package com.example.telshow.bean;

public class PermissionItemInfo {

    private String permission;
    private String title;
    private boolean granted;
    /**
     * Not a constructor argument, so getResId returns 0 until setResId is called.
     */
    private int resId;

    public PermissionItemInfo(String permission, String title, boolean granted) {
        this.permission = permission;
        this.title = title;
        this.granted = granted;
    }

    public String getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
