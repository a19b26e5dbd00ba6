// Test-only stand-in for SDK 36's android.app.wallpaper.WallpaperDescription. Robolectric 4.18.1's
// ShadowWallpaperManager names it in its methods and SDK 35's android-all lacks it, so without
// this empty class WallpaperManager cannot be initialized under Robolectric.
package android.app.wallpaper;

public final class WallpaperDescription {
}
