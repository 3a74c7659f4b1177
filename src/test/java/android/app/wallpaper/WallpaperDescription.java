package android.app.wallpaper;

/**
 * Test support for the host: Robolectric 4.18.1's wallpaper shadow names this Android 16 class,
 * which the SDK 35 jar lacks, so WallpaperManager fails to load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
