/*
 * Integer codes for when an interstitial helper runs the caller's action;
 * InterstitialHelperBaseTest traces each one.
 */
package com.mivorio.dev230101.app321414;

/**
 * When InterstitialHelperBase runs the caller's action, as returned by getState.
 */
public final class AdState {
  public static final int IMMEDIATE = 0;
  public static final int AFTER_REQUEST = 1;
  public static final int ON_CLOSE = 2;
  public static final int ON_CLOSE_OR_ERROR = 3;
}
