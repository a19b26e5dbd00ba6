/*
 * Holds one contact's display name and a pinyin spelling of that name, both fixed in the
 * constructor because there are no setters. The class is Serializable, so a Contact can travel as
 * an Intent extra, as ContactsActivity does with "contact".
 */
package com.example.telshow.bean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.Serializable;

public class Contact implements Serializable {

    private String name;
    private String pinYinName;

    public Contact(String name) {
        this.name = name;
        // The pinyin form is computed once here, so getPinYinName never converts again and always
        // matches the name given at construction.
        this.pinYinName = toPinYin(name);
    }

    public String getName() {
        return name;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    /**
     * Chinese characters become their first upper-case pinyin reading without tone; every other
     * character is kept as it is. A null name gives "".
     */
    private static String toPinYin(String name) {
        StringBuilder sb = new StringBuilder();
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : name.toCharArray()) {
            String[] pinyins = null;
            try {
                // A character with several readings returns several strings; only pinyins[0] is
                // used.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // PinyinHelper returns null for a non-Chinese character, so "A1" comes back as "A1".
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
