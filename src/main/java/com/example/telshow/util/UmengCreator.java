/*
 * Reads a whole asset file into memory in 4096-byte chunks and decodes it once at the end.
 */
package com.example.telshow.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UmengCreator {

    /**
     * Reads an asset file as UTF-8 text; null when it cannot be read.
     */
    public static String getTextFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at the end of the stream; a shorter read just writes the len
            // bytes it got.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoding once after every chunk is collected keeps a multi-byte character that spans
            // two chunks intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives null, not "", so callers must check for it.
            return null;
        }
    }
}
