/*
 * Stand-in for the ad network's configuration, which is not rebuilt here: only the banner
 * placement the viewer names.
 */
package com.mivorio.dev230101.app321414;

public final class AdConfig {
  public enum Placement {
    CONTENT
  }
}
