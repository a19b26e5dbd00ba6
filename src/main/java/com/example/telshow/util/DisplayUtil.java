package com.example.telshow.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5, and
        // adding 0.5 makes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
