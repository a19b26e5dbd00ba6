/*
 * Reads the service name of the current live wallpaper. A static wallpaper has no WallpaperInfo,
 * so the name is then an empty string. isLiveWallpaperChanged returns true exactly when that name
 * equals the one stored through SpUtil.
 */
package com.example.telshow.view.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

public class WallpaperUtil {

    private static WallpaperUtil instance = null;

    /**
     * Lazily creates a single shared instance on the first call.
     */
    public static WallpaperUtil getInstance() {
        if (instance == null) {
            instance = new WallpaperUtil();
        }
        return instance;
    }

    // 检查壁纸是否发生了变化，即已经设置了新的壁纸
    public static boolean isLiveWallpaperChanged(Context context) {
        // If no live wallpaper is set, "" is compared with the stored value.
        return getCurrentService(context).equals(SpUtil.getInstance().getCurrentService());
    }


    public static String getCurrentService(Context context) {
        WallpaperInfo currentWallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (currentWallpaperInfo != null) {
            return currentWallpaperInfo.getServiceName();
        }
        return "";
    }


}
