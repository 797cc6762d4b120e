/*
 * newInstance puts the page's texts and caption flag into the arguments and hands over the loader
 * directly. onCreateView fills in the texts and applies the caption flag. It then tags the photo
 * view with its asset path and either shows a cached drawable at once or lets ImageLoadCallback
 * set it later. showCaption updates the stored flag and, once the view exists, the panel.
 */
package com.mivorio.dev230101.app321414;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo with its title and caption. The captions flag lives in the
 * arguments, so a page whose view is not made yet, or that is restored, shows the latest choice.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String ASSET_PATH = "assetPath";
  private static final String TITLE = "title";
  private static final String CAPTION = "caption";
  private static final String CAPTIONS_VISIBLE = "captionsVisible";

  /**
   * Kept outside the arguments, so a fragment the system recreates starts with it null.
   */
  private ImageLoader imageLoader;

  /**
   * Null until onCreateView runs, so an earlier showCaption only records the flag.
   */
  private View captionPanel;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageLoader imageLoader) {
    Bundle args = new Bundle();

    args.putString(ASSET_PATH, assetPath);
    args.putString(TITLE, title);
    args.putString(CAPTION, caption);
    args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

    PhotoViewerFragment fragment = new PhotoViewerFragment();

    fragment.setArguments(args);
    fragment.imageLoader = imageLoader;

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View page = inflater.inflate(R.layout.photo_page, container, false);

    Bundle args = getArguments();

    ((TextView)page.findViewById(R.id.title)).setText(args.getString(TITLE));
    ((TextView)page.findViewById(R.id.caption)).setText(args.getString(CAPTION));

    captionPanel = page.findViewById(R.id.caption_panel);

    // No fade while the page is first built, so a caption that was hidden before recreation starts
    // out hidden.
    showCaption(args.getBoolean(CAPTIONS_VISIBLE), false);

    // A page the pager restores after recreation was not handed the loader.
    if (imageLoader == null) {
      imageLoader = ImageLoader.getInstance(getActivity());
    }

    String assetPath = args.getString(ASSET_PATH);

    ImageView photo = (ImageView)page.findViewById(R.id.photo);

    // Set before loading, so a later callback recognises this view as still showing this path.
    photo.setTag(assetPath);

    BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));

    // A hit is returned at once and starts no Glide load, so the photo is set here and the tag
    // cleared as the callback would do.
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      photo.setTag(null);
    }

    // A long press opens the screen's context menu: set as wallpaper, share.
    registerForContextMenu(photo);

    return page;
  }

  public void showCaption(boolean visible, boolean animate) {
    // Stored in the arguments bundle, which the fragment saves with its state; ViewerTest checks
    // that a hidden caption stays hidden after recreation.
    getArguments().putBoolean(CAPTIONS_VISIBLE, visible);

    if (captionPanel != null) {
      if (animate) {
        // Fades in when showing and out when hiding; the visibility change below applies either
        // way.
        AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);

        fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        captionPanel.startAnimation(fade);
      }

      captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
