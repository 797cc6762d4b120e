/*
 * Detects one device model by the manufacturer and model strings of the build.
 */
package com.mivorio.dev230101.app321414;

import android.os.Build;

public final class DeviceInfo {
  /**
   * The first Kindle Fire lets no app change its wallpaper, so the wallpaper actions are hidden
   * there.
   */
  public static boolean isWallpaperRestricted() {
    // The constants come first, so a null build field gives false instead of throwing.
    return "Amazon".equals(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
  }
}
