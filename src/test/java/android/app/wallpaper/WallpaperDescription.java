package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods
 * (robolectric/robolectric#11520), so on SDK 35 WallpaperManager can't load without it.
 * Test classpath only; nothing uses it.
 */
public final class WallpaperDescription {
}
