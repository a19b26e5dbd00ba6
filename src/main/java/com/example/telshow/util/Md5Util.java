package com.example.telshow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String text) {
        String md5Str = "";
        if(TextUtils.isEmpty(text)){
            return md5Str;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The input bytes come from the platform default charset.
            byte[] bytes = messageDigest.digest(text.getBytes());

            for (byte aByte : bytes) {
                // Masking maps each byte to 0..255, and single digits are left-padded, giving two
                // hex characters per byte. Byte -1 becomes "ff" and byte 10 becomes "0a", for 32
                // characters in total.
                int temp = aByte & 0xff;

                String hexString = Integer.toHexString(temp);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                md5Str += hexString;

            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }
}
