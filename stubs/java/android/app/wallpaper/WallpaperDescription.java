// Stand-in for the platform's android.app.wallpaper.WallpaperDescription (Android 16): Robolectric
// 4.18.1's ShadowWallpaperManager names it, and the SDK 35 android-all jar lacks it, so
// WallpaperManager would not load under Robolectric without it.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
