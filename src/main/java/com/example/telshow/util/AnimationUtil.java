/*
 * Plays a horizontal nudge on a view. A fixed 20dp distance is converted to pixels using the
 * screen density and wrapped in a decelerating translate animation. The view is made visible
 * before the animation starts.
 */
package com.example.telshow.util;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    public static void bindFingerAnimation(Context context, View view, long duration, int repeatCount) {
        final int amountToMoveRight = 20;
        // The distance is rounded to the nearest pixel: at density 2.0, 20 * 2.0 + 0.5 = 40.5,
        // which the cast turns into 40.
        final float scale = context.getResources().getDisplayMetrics().density;
        // 20dp 换算为像素，向右平移
        final int pixelsToMoveRight = (int) (amountToMoveRight * scale + 0.5f);
        TranslateAnimation transX = new TranslateAnimation(
                0, pixelsToMoveRight, 0, 0);
        // 减速插值器
        DecelerateInterpolator accelerateInterpolator = new DecelerateInterpolator();
        transX.setInterpolator(accelerateInterpolator);
        transX.setDuration(duration);
        // true表示图片停在动画结束位置
        transX.setFillAfter(true);
        // 动画重复的次数
        transX.setRepeatCount(repeatCount);
        transX.setFillEnabled(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(transX);
    }

}
