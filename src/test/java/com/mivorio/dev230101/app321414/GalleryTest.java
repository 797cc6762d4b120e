/*
 * Robolectric tests of the grid screen: its column count, spacing, square thumbnails and bitmap
 * format, and that tapping a cell opens the viewer at that position. ViewerTest reuses these
 * helpers to reset image loading and wait for photos.
 */
package com.mivorio.dev230101.app321414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  /**
   * Each test gets a new application, but Glide and ImageLoader are one per process, and a load
   * an earlier test left unfinished would hold this test's load of the same photo. Both start
   * anew, as in a new process.
   */
  static void newProcessImageLoading() {
    // Clears Glide's singleton, so the next Glide.with builds a new one for this test's
    // application.
    ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    // The retriever itself is not reset, so the request manager it cached for the earlier
    // application is dropped as well.
    ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
    ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
  }

  /**
   * Idles the main looper until Glide has delivered the photo to the view.
   */
  static BitmapDrawable awaitPhoto(ImageView view) throws InterruptedException {
    // At most 200 rounds of 25 ms, about five seconds; each round runs the main-thread work Glide
    // has posted, which is where the drawable gets set.
    for (int tries = 0; tries < 200 && view.getDrawable() == null; tries++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertNotNull("photo loaded", view.getDrawable());

    return (BitmapDrawable)view.getDrawable();
  }

  @Test
  @Config(qualifiers = "w1000dp-h1920dp-mdpi")
  public void gridShowsSquareSpacedCellsOfEveryPhoto() throws Exception {
    newProcessImageLoading();
    Gallery32191 activity = WallpaperTest.grid();

    RecyclerView recycler = activity.findViewById(R.id.recycler);
    GridLayoutManager layout = (GridLayoutManager)recycler.getLayoutManager();

    // The code's own example: at 1000x1920, 4 columns of 250 px.
    assertEquals(4, layout.getSpanCount());
    // Three cells are laid out as children, one per photo.
    assertEquals(3, recycler.getChildCount());
    assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);
    // Half the spacing at mdpi, so neighbouring cells are 4 px apart.
    assertEquals(2, layout.getLeftDecorationWidth(recycler.getChildAt(0)));

    for (int index = 0; index < 3; index++) {
      ImageView thumbnail = recycler.getChildAt(index).findViewById(R.id.thumbnail);

      // 1000 px split over four columns gives 250 px, and the height matches the width.
      assertEquals(250, thumbnail.getLayoutParams().width);
      assertEquals(250, thumbnail.getLayoutParams().height);
      // GlideConfiguration, read from the manifest, asks for ARGB_8888.
      assertEquals(Bitmap.Config.ARGB_8888, awaitPhoto(thumbnail).getBitmap().getConfig());
    }

    // The grid shows no Up arrow, unlike the viewer in ViewerTest.
    assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
  }

  @Test
  public void tapOpensTheViewerOnThatPhoto() {
    // No reset here: this test only checks the started intent and never waits for a photo.
    Gallery32191 activity = WallpaperTest.grid();

    RecyclerView recycler = activity.findViewById(R.id.recycler);
    recycler.getChildAt(1).performClick();

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Gallery32191_Content.class.getName(), started.getComponent().getClassName());
    // The viewer gets the tapped position under index_position; -1 would mean the extra is
    // missing.
    assertEquals(1, started.getIntExtra("index_position", -1));
  }
}
