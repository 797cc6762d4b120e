/*
 * Holds a view and the path it was asked for, and sets the loaded drawable only if the view's tag
 * still names that path.
 */
package com.mivorio.dev230101.app321414;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Delivers a loaded photo to the view that asked for it. A recycled grid cell is tagged with the
 * path it shows now, so a late photo for its earlier path is not set on it.
 */
public class ImageLoadCallback {
  private final ImageView view;

  private final String path;

  public ImageLoadCallback(ImageView view, String path) {
    this.view = view;
    this.path = path;
  }

  public void onImageLoaded(BitmapDrawable drawable) {
    // A null or different tag fails equals; clearing the tag afterwards stops a second delivery
    // for the same path from setting it again.
    if (path.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      view.setTag(null);
    }
  }
}
