// Stand-in for the Kongzue DialogV3 DialogSettings: only the fields this app sets. The stand-in
// BottomMenu has one light look, so these only record the choice.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_IOS
    }

    public enum THEME {
        LIGHT
    }

    public static STYLE style;

    public static THEME theme;
}
