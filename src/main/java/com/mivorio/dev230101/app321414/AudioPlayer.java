/*
 * Holds a player-state enum whose only value is Paused.
 */
package com.mivorio.dev230101.app321414;

public class AudioPlayer {
  public enum AudioPlayerState {
    Paused
  }
}
