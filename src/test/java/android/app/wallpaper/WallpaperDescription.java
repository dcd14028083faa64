// Test-side shim for a Robolectric 4.18.1 fault at SDK 35: ShadowWallpaperManager declares methods
// that take this SDK 36 type, which the SDK 35 android-all jar lacks, so the first
// WallpaperManager call fails with NoClassDefFoundError. The type only has to resolve; it is never
// created at SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
