/*
 * Gives fixed answers for the screens' wallpaper flow, both false, and offers a helper that opens
 * the system's set-wallpaper choice.
 */
package com.mivorio.dev230101.app321414;

import android.app.Activity;
import android.content.Intent;

/**
 * How the screens set a wallpaper beside the ATTACH_DATA chooser, which they use from API 9.
 */
public final class WallpaperSupport {
  /**
   * Below API 9 the asset goes straight to WallpaperManager rather than through the chooser.
   */
  public static boolean useChooser() {
    return false;
  }

  /**
   * Without a chooser handler the screens set the wallpaper themselves rather than show the
   * system picker.
   */
  public static boolean hasFallback() {
    return false;
  }

  public static void showFallback(Activity activity) {
    // ACTION_SET_WALLPAPER is wrapped in a chooser with no title of its own, so the user picks
    // among the apps that handle it.
    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
  }
}
