/*
 * Plain JUnit test of the ad helper's timing rules. It uses a subclass whose state and ad
 * availability are set by hand, and whose action only counts its runs.
 */
package com.mivorio.dev230101.app321414;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class InterstitialHelperBaseTest {
  /**
   * Whenever available is true, the overrides report an ad that is loaded and not failed, and
   * showing it always succeeds without using the activity.
   */
  static class Helper extends InterstitialHelperBase {
    int state;
    boolean available = true;
    int runs;

    Helper(int state) {
      this.state = state;
    }

    boolean show() {
      return showAd(() -> runs++);
    }

    @Override protected boolean showInterstitial(Activity parent) { return true; }
    @Override protected void load() { }
    @Override protected int getState() { return state; }
    @Override protected boolean isAvailable() { return available; }
    @Override protected boolean isLoaded() { return available; }
    @Override protected boolean isFailed() { return false; }
  }

  @Test
  public void theStateDecidesWhenTheActionRunsAndItRunsOnce() {
    Helper immediate = new Helper(AdState.IMMEDIATE);
    // IMMEDIATE: a show followed by a close runs the action once in total.
    immediate.show();
    immediate.onAdClosed();
    assertEquals(1, immediate.runs);

    // AFTER_REQUEST: a show followed by a failure also runs it exactly once.
    Helper afterRequest = new Helper(AdState.AFTER_REQUEST);
    afterRequest.show();
    afterRequest.onAdFailed();
    assertEquals(1, afterRequest.runs);

    // ON_CLOSE waits for a close, ignores a failure, and runs only on the first of two closes.
    Helper onClose = new Helper(AdState.ON_CLOSE);
    onClose.show();
    assertEquals(0, onClose.runs);
    onClose.onAdFailed();
    assertEquals("a failure does not run it", 0, onClose.runs);
    onClose.onAdClosed();
    onClose.onAdClosed();
    assertEquals(1, onClose.runs);

    // ON_CLOSE_OR_ERROR runs on the failure, and the close after it adds nothing.
    Helper onCloseOrError = new Helper(AdState.ON_CLOSE_OR_ERROR);
    onCloseOrError.show();
    assertEquals(0, onCloseOrError.runs);
    onCloseOrError.onAdFailed();
    onCloseOrError.onAdClosed();
    assertEquals(1, onCloseOrError.runs);

    // Without an ad, showAd returns false and runs the action at once, whatever the state.
    Helper noAd = new Helper(AdState.ON_CLOSE);
    noAd.available = false;
    assertEquals(false, noAd.show());
    assertEquals("no ad: at once", 1, noAd.runs);
  }
}
