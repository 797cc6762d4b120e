/*
 * Robolectric tests of setting a photo as wallpaper from both screens. They cover the copy saved
 * to public Pictures storage and the ATTACH_DATA chooser that follows. They also cover the storage
 * permission request, its rationale dialog, and the direct WallpaperManager path when no app can
 * take the chooser. Finally, they check that a restricted device shows no wallpaper items.
 * ShareTest reuses the static helpers that build both screens and open context menus.
 */
package com.mivorio.dev230101.app321414;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
  static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  /**
   * Group ids the screens give their context menu items; pickFromContextMenu finds items by them.
   */
  static final int SET_WALLPAPER = 1, SHARE = 3;

  /**
   * Long-presses the view and picks the context menu's item of this group.
   */
  static void pickFromContextMenu(Activity activity, View view, int groupId) {
    Menu menu = contextMenu(activity, view);

    for (int index = 0; index < menu.size(); index++) {
      if (menu.getItem(index).getGroupId() == groupId) {
        // Picks the first matching item and calls the selection handler directly, as a tap would.
        activity.onContextItemSelected(menu.getItem(index));
        return;
      }
    }

    // Fails when the screen offered no item of that group, as a restricted device does for
    // SET_WALLPAPER.
    fail("no context menu item of group " + groupId);
  }

  static Menu contextMenu(Activity activity, View view) {
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    // registerForContextMenu made the activity this view's context menu listener, so its
    // onCreateContextMenu fills the menu.
    view.createContextMenu(menu);
    return menu;
  }

  static Gallery32191 grid() {
    Gallery32191 grid = Robolectric.buildActivity(Gallery32191.class).setup().get();
    // Lets the grid lay out and bind its cells before tests read them.
    shadowOf(Looper.getMainLooper()).idle();
    return grid;
  }

  static View cell(Gallery32191 grid, int position) {
    // The child index equals the adapter position only while the grid is unscrolled, as it is
    // here.
    return ((RecyclerView)grid.findViewById(R.id.recycler)).getChildAt(position);
  }

  static View photo(Gallery32191_Content viewer) {
    // The photo on whichever page the pager shows now.
    return ViewerTest.page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.photo);
  }

  /**
   * Both screens, each showing its second photo.
   */
  static Activity[] screens() {
    return new Activity[] { grid(), ViewerTest.open(1).get() };
  }

  /**
   * The user asks the screen to set its photo as wallpaper: the grid through a cell's context
   * menu, the viewer through its options menu.
   */
  static void ask(Activity screen) {
    if (screen instanceof Gallery32191) {
      pickFromContextMenu(screen, cell((Gallery32191)screen, 1), SET_WALLPAPER);
    }
    else {
      shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
    }
  }

  static void grant() {
    // Grants the permission in Robolectric's shadow application, so the screens' permission check
    // sees it as granted.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
  }

  static File saved(String name) {
    // The Mountain Wallpapers folder inside the public Pictures directory, where the screens save
    // their copies.
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mountain Wallpapers/" + name);
  }

  static byte[] asset(String name) throws Exception {
    // The same asset folder that FileAssetProvider serves in ShareTest.
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery32191/gallery_0/" + name)) {
      return in.readAllBytes();
    }
  }

  static void assertSetAsChooserStarted(Activity activity) {
    // Consumes the next started intent and checks that it is a chooser around ATTACH_DATA.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // The data lies under MediaStore's external images URI, so the saved copy was entered into the
    // media store first.
    assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
  }

  @Test
  public void gridContextMenuSetsThatPhoto() throws Exception {
    grant();
    Gallery32191 grid = grid();

    pickFromContextMenu(grid, cell(grid, 1), SET_WALLPAPER);

    assertSetAsChooserStarted(grid);
    // The grid's second cell is mountain_green, saved byte for byte as wallpaper.jpg.
    assertArrayEquals(asset("mountain_green.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
  }

  @Test
  public void viewerMenuAndContextMenuSetTheCurrentPhotoUnderTheNextFreeName() throws Exception {
    grant();
    Gallery32191_Content viewer = ViewerTest.open(2).get();

    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    assertSetAsChooserStarted(viewer);

    pickFromContextMenu(viewer, photo(viewer), SET_WALLPAPER);
    assertSetAsChooserStarted(viewer);

    // Two sets of the same photo: the first takes wallpaper.jpg, the second finds that name taken
    // and writes wallpaper1.jpg.
    assertArrayEquals(asset("mountain_blue.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
    assertArrayEquals(asset("mountain_blue.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
  }

  @Test
  public void permissionIsAskedAndOnlyAGrantResumes() {
    for (Activity screen : screens()) {
      // Denied again for each screen, because the previous round ended by granting it.
      shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
      ask(screen);
      // The screens ask for this one permission with request code 2.
      assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
      assertArrayEquals(new String[] { STORAGE }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
      shadowOf(screen).clearNextStartedActivities();

      // -1 is PERMISSION_DENIED, and an empty results array is how a cancelled request arrives.
      screen.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { -1 });
      screen.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[0]);
      assertNull("denied or cancelled: nothing", shadowOf(screen).getNextStartedActivity());

      grant();
      // 0 is PERMISSION_GRANTED; with the permission really granted, the screen carries on and
      // starts the chooser.
      screen.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { 0 });
      assertSetAsChooserStarted(screen);
    }
  }

  @Test
  public void rationaleDialogAsksOnlyOnItsPositiveButton() {
    // With a rationale due, asking shows a dialog before any permission request.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    for (Activity screen : screens()) {
      // Negative goes first, so the null check below proves no request has yet been made on this
      // screen.
      for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
        ask(screen);

        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        if (button == DialogInterface.BUTTON_NEGATIVE) {
          assertNull(shadowOf(screen).getLastRequestedPermission());
        }
      }

      // Only the positive button led to a request.
      assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
  }

  @Test
  public void withNoSetAsAppThePhotoIsSetDirectlyAndToastedOnce() {
    grant();
    // startActivity now throws ActivityNotFoundException for intents no installed activity
    // handles, so no set-as app is available.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

    for (Activity screen : screens()) {
      Bitmap before = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
      ask(screen);
      // The system wallpaper bitmap was replaced, so the photo went to WallpaperManager directly.
      assertNotSame(before, shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));

      int toasts = ShadowToast.shownToastCount();
      screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Two change broadcasts after one set still give a single success toast.
      screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals("one toast per change", toasts + 1, ShadowToast.shownToastCount());
      assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void aDeviceThatForbidsWallpapersHasNoWallpaperItems() {
    // These values match the check in DeviceInfo.isWallpaperRestricted.
    ShadowBuild.setManufacturer("Amazon");
    ShadowBuild.setModel("Kindle Fire");
    Gallery32191_Content viewer = ViewerTest.open(0).get();

    assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
    Menu menu = contextMenu(viewer, photo(viewer));
    // Only the share item remains in the context menu.
    assertEquals(1, menu.size());
    assertEquals(SHARE, menu.getItem(0).getGroupId());
  }
}
