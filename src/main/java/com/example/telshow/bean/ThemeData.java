/*
 * Gson fills these fields from the JSON keys in the annotations, and a key missing from the reply
 * leaves its field null. Each Theme is Serializable so it can be passed as an Intent extra, as
 * ContactsActivity reads "theme". ThemeData itself is not Serializable.
 */
package com.example.telshow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ThemeData {
    /**
     * Null when the reply has no "theme_list" key.
     */
    @SerializedName("theme_list")
    private List<Theme> themeList;

    public List<Theme> getThemeList() {
        return themeList;
    }

    public static class Theme implements Serializable {
        @SerializedName("title")
        private String title;
        /**
         * The video string also serves as a key: ContactsActivity finds contacts that use this
         * theme by the md5 of this value.
         */
        @SerializedName("video")
        private String video;
        @SerializedName("preview")
        private String preview;
        @SerializedName("caller")
        private String caller;
        @SerializedName("portrait")
        private String portrait;
        @SerializedName("answer")
        private String answer;
        @SerializedName("refuse")
        private String refuse;

        public String getTitle() {
            return title;
        }

        public String getVideo() {
            return video;
        }

        public String getPreview() {
            return preview;
        }

        public String getCaller() {
            return caller;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getAnswer() {
            return answer;
        }

        public String getRefuse() {
            return refuse;
        }
    }
}
