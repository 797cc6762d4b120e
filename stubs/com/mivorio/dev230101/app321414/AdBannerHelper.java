/*
 * Stand-in for the ad network's banner helper, which is not rebuilt here: it shows no banner and
 * makes no network call.
 */
package com.mivorio.dev230101.app321414;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {
  public static void loadAd(Activity activity, LinearLayout adLayout) { }

  public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) { }

  public static void onInterstitialFinished() { }
}
