/*
 * Robolectric tests of sharing. The viewer shares a copy of its current photo through a file
 * provider, the grid shares the asset itself through FileAssetProvider, and a missing asset is
 * refused. Each shared URI is read back through the content resolver and compared byte for byte
 * with the asset.
 */
package com.mivorio.dev230101.app321414;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
  /**
   * URI prefix for FileAssetProvider's authority; an asset path is appended to it.
   */
  static final String ASSETS = "content://com.mivorio.dev230101.app321414.provider.FileAssetProvider/";

  /**
   * The stream of the SEND intent in the chooser the screen started.
   */
  static Uri sharedStream(Activity activity) {
    // Takes the started intent off the queue, so a second call checks the next share.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send.getParcelableExtra(Intent.EXTRA_STREAM);
  }

  /**
   * What a receiving app reads from the URI.
   */
  static byte[] read(Uri uri) throws Exception {
    // Robolectric resolves the URI to the registered provider, just as a receiving app would.
    try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
      return in.readAllBytes();
    }
  }

  @Test
  public void viewerSharesACopyOfTheCurrentPhotoThroughTheFileProvider() throws Exception {
    Gallery32191_Content viewer = ViewerTest.open(2).get();
    assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.share).getIcon());

    shadowOf(viewer).clickMenuItem(R.id.share);
    // Peeks without consuming, so sharedStream below still finds this same chooser.
    Intent chooser = shadowOf(viewer).peekNextStartedActivity();
    // The SEND intent grants read access, which a receiving app needs to open a provider URI.
    assertTrue((((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri fromMenu = sharedStream(viewer);

    WallpaperTest.pickFromContextMenu(viewer, WallpaperTest.photo(viewer), WallpaperTest.SHARE);
    Uri fromContextMenu = sharedStream(viewer);

    for (Uri uri : new Uri[] { fromMenu, fromContextMenu }) {
      // Both paths use the app's file provider authority, not FileAssetProvider's.
      assertEquals("com.mivorio.dev230101.app321414.provider", uri.getAuthority());
      // The bytes match the viewer's current photo at position 2.
      assertArrayEquals(WallpaperTest.asset("mountain_blue.jpg"), read(uri));
    }

    // A copy that cannot be written leaves nothing to share, and the menu item starts nothing.
    File files = viewer.getFilesDir();
    for (File copy : files.listFiles()) {
      copy.delete();
    }
    // The files directory is replaced by a plain file of the same name, and the assertion checks
    // that both steps worked.
    assertTrue(files.delete() && files.createNewFile());
    shadowOf(viewer).clickMenuItem(R.id.share);
    assertNull(shadowOf(viewer).getNextStartedActivity());
  }

  @Test
  public void gridSharesTheAssetThroughFileAssetProvider() throws Exception {
    Gallery32191 grid = WallpaperTest.grid();

    WallpaperTest.pickFromContextMenu(grid, WallpaperTest.cell(grid, 1), WallpaperTest.SHARE);

    Uri uri = sharedStream(grid);
    // The grid's second cell is served straight from the assets under its asset path.
    assertEquals(ASSETS + "Gallery32191/gallery_0/mountain_green.jpg", uri.toString());
    assertArrayEquals(WallpaperTest.asset("mountain_green.jpg"), read(uri));
    // The type is guessed from the .jpg extension.
    assertTrue(grid.getContentResolver().getType(uri).startsWith("image/"));
  }

  @Test
  public void fileAssetProviderRefusesAMissingAsset() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    try {
      resolver.openInputStream(Uri.parse(ASSETS + "Gallery32191/gallery_0/missing.jpg"));
      fail("opened a missing asset");
    }
    catch (FileNotFoundException expected) { }
  }
}
