/*
 * One-method callback that receives a new position index.
 */
package com.mivorio.dev230101.app321414;

public interface IntCallback {
  void onIndexChanged(int position);
}
