package com.example.telshow.view.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live wallpaper settings (video, voice, which of the two services is set), kept in
 * SharedPreferences.
 */
public class SpUtil {

    /**
     * Stays null until init has run, so getInstance() called earlier returns null.
     */
    private static SpUtil instance;

    private final SharedPreferences sp;

    private SpUtil(Context context) {
        sp = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }

    // getInstance() takes no Context, so the app's screens (BaseActivity.onCreate) and the
    // wallpaper services (onCreate) hand it the application Context before any use.
    public static void init(Context context) {
        // Each call replaces the instance, but every instance reads the same "wallpaper" file.
        instance = new SpUtil(context.getApplicationContext());
    }

    public static SpUtil getInstance() {
        return instance;
    }

    public void setWallpaperPath(String path) {
        // apply() writes to disk later; readers in this process see the new value at once.
        sp.edit().putString("wallpaper_path", path).apply();
    }

    public String getWallpaperPath() {
        // An empty string means no path has been set.
        return sp.getString("wallpaper_path", "");
    }

    public void setWallpaperVoice(boolean voice) {
        sp.edit().putBoolean("wallpaper_voice", voice).apply();
    }

    public boolean isWallpaperVoice() {
        return sp.getBoolean("wallpaper_voice", false);
    }

    public void setCurrentService(String service) {
        sp.edit().putString("current_service", service).apply();
    }

    public String getCurrentService() {
        // An empty string means no service has been recorded.
        return sp.getString("current_service", "");
    }
}
