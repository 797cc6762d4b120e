/*
 * The launch intent decides both which class is built and the intent it receives, so the run
 * follows whatever the manifest names. Nothing is asserted; a failure shows up as an exception.
 */
package com.mivorio.dev230101.app321414;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does, with Robolectric as its host: the manifest's
 * MAIN/LAUNCHER activity, then prints its title and the photo files its grid shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Null when the manifest declares no launcher activity.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // asSubclass throws ClassCastException at once if the named class is not an Activity.
    Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

    // setup drives the activity through create, start and resume and makes its window visible.
    Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
    // Runs whatever the activity posted to the main looper before the grid is read.
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Screen: " + activity.getTitle());
    RecyclerView grid = activity.findViewById(R.id.recycler);
    // The cast expects the launcher screen to be the grid with its GalleryAdapter.
    for (String photo : ((Gallery32191.GalleryAdapter)grid.getAdapter()).photoFiles) {
      System.out.println("Photo: " + photo);
    }
  }
}
