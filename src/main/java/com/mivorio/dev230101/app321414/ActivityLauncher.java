/*
 * Starts an activity only through one process-wide interstitial helper, handing it the
 * startActivity call to run whenever its ad state allows.
 */
package com.mivorio.dev230101.app321414;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
  private static final InterstitialHelperBase interstitial = new InterstitialHelper();

  /**
   * Opens the screen once the interstitial ad allows it, as the helper's state decides.
   */
  public static void start(final Activity activity, final Intent intent) {
    interstitial.showAd(() -> activity.startActivity(intent));
  }
}
