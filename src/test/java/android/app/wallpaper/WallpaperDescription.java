// Placeholder on the test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this
// SDK 36 class in its method signatures, and SDK 35 lacks it, so Context.setWallpaper would end in
// NoClassDefFoundError. Nothing uses it.
package android.app.wallpaper;

/**
 * Having no members is enough, since only class loading needs the name to resolve.
 */
public final class WallpaperDescription {
}
