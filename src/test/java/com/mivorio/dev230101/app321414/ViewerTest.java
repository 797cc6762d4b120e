/*
 * Robolectric tests of the photo viewer: opening at a tapped position, swiping, toggling captions
 * on live pages and across recreation, and Up back to the grid. ShareTest and WallpaperTest also
 * use open and page.
 */
package com.mivorio.dev230101.app321414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
  static ActivityController<Gallery32191_Content> open(int position) {
    // The same extra the grid puts in its intent when a cell is tapped.
    Intent intent = new Intent().putExtra("index_position", position);
    ActivityController<Gallery32191_Content> controller = Robolectric.buildActivity(Gallery32191_Content.class, intent).setup();
    // Lets the pager's posted work finish, so its pages exist before the test reads them.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static View page(Gallery32191_Content activity, int position) {
    // The adapter must have filled the reference for that position. The pager does this for the
    // current page and, within ViewPager's default limit of one, for its neighbours.
    Fragment fragment = activity.adapter.fragmentRefs.get(position).get();
    return fragment.getView();
  }

  @Test
  public void opensOnTheTappedPhotoAndSwipes() throws Exception {
    // Resets image loading, because this test waits for a real photo load.
    GalleryTest.newProcessImageLoading();
    Gallery32191_Content activity = open(2).get();

    assertEquals(2, activity.pager.getCurrentItem());
    View page = page(activity, 2);
    assertEquals("Blue Mountain", ((TextView)page.findViewById(R.id.title)).getText().toString());
    assertEquals("A placeholder: a blue peak on grey.", ((TextView)page.findViewById(R.id.caption)).getText().toString());
    GalleryTest.awaitPhoto((ImageView)page.findViewById(R.id.photo));

    // Jumps without smooth scrolling; idling then lets the pager build page 0.
    activity.pager.setCurrentItem(0, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Red Mountain", ((TextView)page(activity, 0).findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void captionsToggleOnLivePagesAndSurviveRecreation() {
    ActivityController<Gallery32191_Content> controller = open(1);
    Gallery32191_Content activity = controller.get();

    shadowOf(activity).clickMenuItem(R.id.captions);

    View current = page(activity, 1).findViewById(R.id.caption_panel);
    View next = page(activity, 2).findViewById(R.id.caption_panel);
    assertEquals(View.GONE, current.getVisibility());
    // The current page fades out, while its neighbour switches without any animation.
    assertNotNull("current page animates", current.getAnimation());
    assertEquals(View.GONE, next.getVisibility());
    assertNull("other pages switch at once", next.getAnimation());

    // recreate destroys the activity and rebuilds it from its saved state.
    activity = controller.recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The flag stored in the restored fragment's arguments keeps the caption hidden.
    assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());

    shadowOf(activity).clickMenuItem(R.id.captions);
    // A second toggle shows it again, so the menu item flips the current choice.
    assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption_panel).getVisibility());
  }

  @Test
  public void upReturnsToTheGrid() {
    Gallery32191_Content activity = open(0).get();

    assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    shadowOf(activity).clickMenuItem(android.R.id.home);

    Intent started = shadowOf(activity).getNextStartedActivity();
    // Up names the grid, the viewer's first parent, and sets CLEAR_TOP, as MivorioActivity does.
    assertEquals(Gallery32191.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }
}
