package android.app.wallpaper;

/**
 * Test-only placeholder for an SDK 36 class. Robolectric 4.18.1's ShadowWallpaperManager names
 * it in its method signatures, but the SDK 35 android-all jar the tests run on lacks it, so
 * without this class WallpaperManager.getInstance fails with NoClassDefFoundError. Nothing
 * creates or uses it.
 */
public final class WallpaperDescription {

    private WallpaperDescription() {
    }
}
