package com.example.telshow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared helper that adds overlay views to the window manager and remembers them, so
 * removeAll can take away whatever is still shown.
 */
public class WindowManagerUtil {

    private static WindowManagerUtil instance;

    private WindowManager windowManager;
    private List<View> views = new ArrayList<>();

    /**
     * The first call creates the helper on the application context; later calls return it.
     */
    public static WindowManagerUtil init(Context context) {
        if (instance == null) {
            // The application context keeps the helper from holding on to a screen. The context
            // passed on any later call is ignored.
            instance = new WindowManagerUtil(context.getApplicationContext());
        }
        return instance;
    }

    private WindowManagerUtil(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the view full screen as an overlay that does not take key focus.
     */
    public void addView(View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE sends key events, Back included, to the window below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // From Android 8, apps may not use TYPE_PHONE and must use TYPE_APPLICATION_OVERLAY. Both
        // types need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        addView(view, params);
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        // If adding throws, the view is never recorded.
        windowManager.addView(view, params);
        views.add(view);
    }

    public void removeView(View view) {
        // If removing throws, the view stays in the list.
        windowManager.removeView(view);
        views.remove(view);
    }

    public void removeAll() {
        // This walks a copy, because removeView changes views during the loop.
        for (View view : new ArrayList<>(views)) {
            removeView(view);
        }
    }
}
