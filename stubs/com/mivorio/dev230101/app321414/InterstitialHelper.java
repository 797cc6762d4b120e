/*
 * Stand-in for the ad network's interstitial helper, which is not rebuilt here: the network never
 * has an ad to show, so InterstitialHelperBase.showAd runs the caller's action at once.
 */
package com.mivorio.dev230101.app321414;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
  @Override
  protected boolean showInterstitial(Activity parent) {
    return false;
  }

  @Override
  protected void load() { }

  @Override
  protected int getState() {
    return AdState.ON_CLOSE;
  }

  @Override
  protected boolean isAvailable() {
    return false;
  }

  @Override
  protected boolean isLoaded() {
    return false;
  }

  @Override
  protected boolean isFailed() {
    return true;
  }
}
