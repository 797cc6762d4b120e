/*
 * A Parcelable with no fields: it writes nothing to the parcel and reports no special contents
 * such as file descriptors.
 */
package com.mivorio.dev230101.app321414;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item an audio service reports as paused; only InterstitialHelperBase.AudioServiceReceiver
 * reads it.
 */
public class AudioItem implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) { }
}
