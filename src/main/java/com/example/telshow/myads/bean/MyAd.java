/*
 * Plain data holder for one advertised app, filled by Gson from a JSON object or built through the
 * full constructor. It carries a title, a package value, text content and two image references,
 * and holds no logic beyond getters, setters and toString.
 */
package com.example.telshow.myads.bean;

import com.google.gson.annotations.SerializedName;

public class MyAd {
    @SerializedName("title")
    private String title;
    /**
     * Gson fills this field from the JSON key "pack", so JSON data must use "pack", not "pkn".
     */
    @SerializedName("pack")
    private String pkn;
    @SerializedName("content")
    private String content;
    @SerializedName("icon")
    private String icon;
    @SerializedName("big_icon")
    private String big_icon;

    public MyAd() {
    }

    public MyAd(String title, String pkn, String content, String icon, String big_icon) {
        this.title = title;
        this.pkn = pkn;
        this.content = content;
        this.icon = icon;
        this.big_icon = big_icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPkn() {
        return pkn;
    }

    public void setPkn(String pkn) {
        this.pkn = pkn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBig_icon() {
        return big_icon;
    }

    public void setBig_icon(String big_icon) {
        this.big_icon = big_icon;
    }

    /**
     * Prints every field in quotes, so a missing value shows as 'null'.
     */
    @Override
    public String toString() {
        return "MyAd{" +
                "title='" + title + '\'' +
                ", pkn='" + pkn + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", big_icon='" + big_icon + '\'' +
                '}';
    }
}
