package com.mivorio.dev230101.app321414;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads photos from the assets, one loader per process. Glide decodes them, so GlideConfiguration
 * applies; the drawables last used are kept so a page or cell shown again gets its photo at once.
 */
public class ImageLoader {
  private static ImageLoader instance;

  /**
   * Always the application context, taken in getInstance, so the singleton holds no activity.
   */
  private final Context context;

  /**
   * sizeOf is not overridden, so the limit counts entries: a seventeenth distinct path evicts the
   * one used least recently.
   */
  private final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(16);

  private ImageLoader(Context context) {
    this.context = context;
  }

  public static ImageLoader getInstance(Context context) {
    if (instance == null) {
      instance = new ImageLoader(context.getApplicationContext());
    }

    return instance;
  }

  /**
   * Returns the cached drawable, or null while the asset loads in the background; the callback
   * then gets it on the main thread.
   */
  public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
    BitmapDrawable drawable = drawables.get(assetPath);

    // Every miss starts a new Glide load, even while one for the same path is still running; on a
    // hit the callback is never called.
    if (drawable == null) {
      Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
          BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);

          drawables.put(assetPath, loaded);

          callback.onImageLoaded(loaded);
        }
      });
    }

    return drawable;
  }
}
