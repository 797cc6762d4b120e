/*
 * Template base for the screens: subclasses answer abstract questions about their layout, parents
 * and toolbar. onCreate asks them in a fixed order: theme overrides, then content view, then
 * action bar. Up navigation builds an intent to the first listed parent class.
 */
package com.mivorio.dev230101.app321414;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of both screens. Each screen supplies its layout, its parent screens and its toolbar
 * choices; this class applies them in onCreate and handles Up.
 */
public abstract class MivorioActivity extends AppCompatActivity {
  /**
   * Subclasses inflate their layout here; onCreate calls it after the theme overrides and before
   * it reads the action bar.
   */
  protected abstract void setContentView();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  /**
   * Fully qualified class names. onOptionsItemSelected uses entry 0, so Up needs at least one
   * entry.
   */
  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Applied before the layout is inflated, so its views pick up the overridden attributes.
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }

    setContentView();

    // Null when neither the theme nor the layout supplies an action bar; both toolbar settings are
    // then skipped.
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      if (!isToolbarEnabled()) {
        actionBar.hide();
      }

      // ViewerTest sees the Up arrow on the viewer, and GalleryTest sees none on the grid.
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }

  /**
   * The app has no background image, so detail screens start from the unpinned no-image style.
   */
  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected void setToolbarTitle(int titleResId) {
    setTitle(titleResId);
  }

  /**
   * Called when an ad network finishes loading late. The ad stand-in never does.
   */
  public void onDelayedAdLoad() { }

  /**
   * Up returns to the first parent screen. CLEAR_TOP closes the screens stacked above it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // setClassName looks the name up in this app's package. An empty parent array throws
      // ArrayIndexOutOfBoundsException here.
      Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);

      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      startActivity(intent);

      // Returning true marks the press as handled, so the superclass does not act on it too.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  static class ActivityHelper {
    /**
     * A screen has a parent to go Up to when its parent list names a class other than its own.
     */
    boolean isParentReachable(MivorioActivity activity, String style) {
      for (String className : activity.getParentClassNamesArray()) {
        if (!className.equals(activity.getClass().getName())) {
          return true;
        }
      }

      return false;
    }
  }
}
