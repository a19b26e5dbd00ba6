/*
 * Describes one settings row through two int ids, for the title and the content, and a choice flag
 * that setChoice can change later.
 */
package com.example.telshow.bean;

public class SettingInfo {

    private int titleResId;
    private int contentResId;
    /**
     * The only mutable field; both ids are fixed by the constructor.
     */
    private boolean choice;

    public SettingInfo(int titleResId, int contentResId, boolean choice) {
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.choice = choice;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getContentResId() {
        return contentResId;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
