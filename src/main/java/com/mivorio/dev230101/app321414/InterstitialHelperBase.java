/*
 * Base class for interstitial ad helpers. showAd stores an action and, depending on the AdState
 * reported by the subclass, runs it at once, after the ad closes, or after the ad closes or fails.
 * AdBannerHelper is told the interstitial has finished each time the action is run from showAd or
 * a close or fail callback arrives. Subclasses provide loading, availability and state, and must
 * call onAdClosed and onAdFailed from their ad callbacks. The class also holds static audio fields
 * that a nested receiver updates when playback reports a paused state.
 */
package com.mivorio.dev230101.app321414;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
  protected abstract boolean showInterstitial(Activity parent);

  protected abstract void load();

  protected abstract int getState();

  protected abstract boolean isAvailable();

  protected abstract boolean isLoaded();

  protected abstract boolean isFailed();

  /**
   * Holds at most one action: a later showAd replaces an earlier one that has not run, and
   * runPendingAction clears it after running it once.
   */
  private Runnable pendingAction;

  protected final void onAdClosed() {
    // Under ON_CLOSE the action runs only on close, so a failed ad under that state never runs it.
    if (getState() == AdState.ON_CLOSE || getState() == AdState.ON_CLOSE_OR_ERROR) {
      runPendingAction();
    }

    AdBannerHelper.onInterstitialFinished();
  }

  protected final void onAdFailed() {
    if (getState() == AdState.ON_CLOSE_OR_ERROR) {
      runPendingAction();
    }

    AdBannerHelper.onInterstitialFinished();
  }

  private void runPendingAction() {
    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  }

  boolean adsEnabled = true;

  static Context context;

  static AudioItem pausedItem;

  static boolean resumePending;

  static android.support.v4.content.LocalBroadcastManager broadcastManager;

  static AudioServiceReceiver audioReceiver;

  /**
   * Returns whether an ad was available. Under IMMEDIATE the action has already run by the time
   * this value is returned.
   */
  public final boolean showAd(Runnable action) {
    pendingAction = action;

    if (getState() == AdState.IMMEDIATE) {
      runPendingAction();

      AdBannerHelper.onInterstitialFinished();

      return isAvailable();
    }

    boolean adAvailable = isAvailable();

    // With no ad, or under AFTER_REQUEST, the action runs now. Otherwise it waits for onAdClosed
    // or onAdFailed.
    if (!adAvailable || getState() == AdState.AFTER_REQUEST) {
      runPendingAction();

      AdBannerHelper.onInterstitialFinished();
    }

    return adAvailable;
  }

  public String getTag() {
    return "developer_forgot_about_this_one";
  }

  /**
   * On a Paused state, and only while resumePending is set, it records the item from the intent
   * and clears the flag, so only the first pause after a resume request is kept.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "".equals(intent.getAction())) {
        String state = intent.getStringExtra("");

        switch (AudioPlayer.AudioPlayerState.valueOf(state)) {
          case Paused:
            if (resumePending) {
              pausedItem = (AudioItem)intent.getParcelableExtra("");

              resumePending = false;
            }

            break;
        }
      }
    }
  }
}
