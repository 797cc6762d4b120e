/*
 * Shows a swipeable pager of photos bundled as assets, described by three parallel string arrays
 * of file names, titles and captions, and lets the user toggle captions, share the current photo
 * or set it as wallpaper. The pager adapter builds one PhotoViewerFragment per position and keeps
 * weak references to live fragments, so caption toggles and page scrolls can reach them.
 * captionsVisible is the shared state: it is passed to new fragments, pushed to live ones and
 * saved across recreation. Wallpaper requests pass a storage permission check, then either stream
 * the asset into WallpaperManager or copy it to the public Pictures folder, resolve it in
 * MediaStore and open a system "set as" chooser. Sharing copies the asset into private storage and
 * exposes it through a FileProvider URI.
 */
package com.mivorio.dev230101.app321414;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery32191_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Bundle key written by onSaveInstanceState and read back by onCreate and
   * onRestoreInstanceState.
   */
  private static final String CAPTIONS_STATE = "CaptionState";

  int currentPosition = -1;
  
  /**
   * Registered for ACTION_WALLPAPER_CHANGED in onCreate. It toasts only while a direct wallpaper
   * set from this activity is pending, so a change with no pending request shows nothing. It then
   * clears the flag, so each direct set gives at most one toast.
   */
  class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

        wallpaperSetPending = false;
      }
    }
  }

  /**
   * One helper shared by every instance of this activity; here it is used only by
   * isParentReachable.
   */
  private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

  /**
   * Context menu group ids: 1 is the wallpaper entry and 2 is consumed without action. Share uses
   * the literal 3 in both onCreateContextMenu and onContextItemSelected.
   */
  private static final int CONTEXT_MENU_GROUP_FIRST = 1;
  private static final int CONTEXT_MENU_GROUP_LAST = CONTEXT_MENU_GROUP_FIRST + 1;

  /**
   * When true, onCreate opens the pager at the "index_position" intent extra.
   */
  private boolean useIndexExtra = true;

  /**
   * Evaluated once per instance. When false, the wallpaper menu entries are removed and
   * setWallpaper and launchSetAsChooser do nothing.
   */
  private boolean wallpaperEnabled = !DeviceInfo.isWallpaperRestricted();
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * Set just before a direct WallpaperManager set. It is cleared on IOException, or by the
   * receiver once the change broadcast arrives.
   */
  private boolean wallpaperSetPending = false;

  /**
   * Set to 2 before each request; the rationale dialog passes it to requestPermissions, and
   * onRequestPermissionsResult continues only for case 2.
   */
  private int permissionRequestCode;

  /**
   * The field initialiser is overwritten in onCreate and again in onRestoreInstanceState before
   * any fragment reads it.
   */
  private boolean captionsVisible = captionsDefault;

  /**
   * Assigned in onCreate before the adapter is attached, so every fragment built by getItem
   * receives the instance obtained there.
   */
  private ImageLoader imageLoader = null;

  /**
   * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
   * fragmentRefs lets the activity reach the fragments still alive without keeping them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by pager position. On destroy, an entry is cleared rather than removed, so a key can
     * map to a reference whose get() returns null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public final int getCount() {
      // The page count comes from the file name array alone. getItem indexes the title and caption
      // arrays with the same position, so they need at least as many entries.
      return getResources().getStringArray(R.array.Gallery32191_photo_files).length;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object fragment) {
      super.destroyItem(container, position, fragment);

      WeakReference<Fragment> photoReference = fragmentRefs.get(Integer.valueOf(position));

      if (photoReference != null) {
        photoReference.clear();
      }
    }

    /**
     * Combines the three arrays at one index, prefixing the file name with the gallery asset
     * folder. It returns null when the resources or any of the arrays are null.
     */
    @Override
    public final Fragment getItem(int position) {
      Resources res = getResources();

      if (res != null) {
        String[] photoFiles = res.getStringArray(R.array.Gallery32191_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery32191_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery32191_photo_captions);
        
        if (photoFiles != null) {
          if (photoTitles != null) {
            if (photoCaptions != null) {
              return PhotoViewerFragment.newInstance("Gallery32191/gallery_0/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
            }
          }
        }
      }
      
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already added for this position, or calls getItem to
      // build one. The cast assumes every page is a PhotoViewerFragment.
      Object fragment = super.instantiateItem(container, position);

      if (fragment != null) {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
        
        // Any earlier reference for this slot is cleared before being replaced, so the map holds
        // one live reference per position.
        WeakReference<Fragment> photoReference = fragmentRefs.get(Integer.valueOf(position));

        if (photoReference != null) {
          photoReference.clear();
        }

        fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(photoFragment));
      }

      return fragment;
    }
  }

  PhotoViewPager pager;
  PhotoPagerAdapter adapter;

  private Uri copyPhotoToPictures(int position, boolean useWallpaper) {
    String assetPath = getPhotoAssetPath(position);
    
    File destination = null;

    if (assetPath != "") {
      Uri assetUri = Uri.parse(assetPath);

      if (assetUri != null) {
        String filename = "";

        String extension = assetUri.getLastPathSegment();

        // The extension runs from the last dot of the final path segment, so "peak.jpg" gives
        // ".jpg".
        extension = extension.substring(extension.lastIndexOf("."));

        // In wallpaper mode the base name becomes "wallpaper" and the asset's extension is kept,
        // so copies are named wallpaper.jpg, wallpaper1.jpg and so on. Otherwise the asset's own
        // file name is used.
        if (useWallpaper) {
          filename = assetUri.getLastPathSegment();

          if (filename != null && !"".equals(filename)) {
            extension = filename.substring(filename.lastIndexOf("."));

            filename = "wallpaper";
          }
          else {
            filename = "wallpaper";

            extension = ".jpg";
          }
        }
        else {
          filename = assetUri.getLastPathSegment();

          if (filename == null || "".equals(filename)) {
            filename = "image";

            extension = ".jpg";
          }
        }

        File folder = null;

        // getExternalStoragePublicDirectory exists from API 8; older devices get the same folder
        // built from the storage root by hand.
        if (Build.VERSION.SDK_INT >= 8) { 
          folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mountain Wallpapers"); 
        } 
        else {
          folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mountain Wallpapers"); 
        }

        if (!folder.exists()) {
          folder.mkdirs(); 
        }

        String path = folder.getAbsolutePath();

        if (path != null) {
          path = buildUniqueFileUri(path, filename, extension);
        }

        Uri pathUri = null;

        if (path != null) {
          pathUri = Uri.parse(path);

          if (pathUri != null) {
            destination = new File(pathUri.getPath());
          }
        }

        if (destination != null) {
          try {
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);

            copyAssetToFile(fileDescriptor, destination);

            // The scanner broadcast lets the new file appear in MediaStore, which findMediaUri
            // later queries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pathUri));
          }
          catch (IOException exception) {
            exception.printStackTrace();
          }
        }

        return pathUri;
      }
    }

    return null;
  }

  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
   * returns its content URI. If there is no such row and the file exists, it inserts a row and
   * returns the insert result. If the file does not exist, it returns null.
   */
  private static Uri findMediaUri(Context context, File file) {
    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    String path = file.getAbsolutePath();

    String where = MediaStore.Images.ImageColumns.DATA + "=? ";

    Cursor cursor = context.getContentResolver().query(baseUri, new String[] { MediaStore.Images.ImageColumns._ID }, where, new String[] { path }, null);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        int imageId = cursor.getInt(column_index);

        // The cursor is closed on both the found and the not-found paths before the method leaves.
        cursor.close();

        return Uri.withAppendedPath(baseUri, String.valueOf(imageId));
      }      

      cursor.close();
    }

    if (file.exists()) {
      ContentValues values = new ContentValues();

      values.put(MediaStore.Images.ImageColumns.DATA, path);

      return context.getContentResolver().insert(baseUri, values);
    }

    return null;
  }

  private static String buildUniqueFileUri(String path, String baseFilename, String extension) {
    File file = new File(path, baseFilename + extension);

    int counter = 0;

    while (file.exists()) {
      counter += 1;

      file = new File(path, baseFilename + counter + extension);
    }

    return "file://" + path + File.separator + baseFilename + (counter > 0 ? counter : "") + extension;
  }

  /**
   * Streams the descriptor's contents into the destination in 8 KiB chunks. Each IOException is
   * logged and rethrown to the caller. The finally block closes the input stream, then the output
   * stream, which flushes the buffered tail.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File destinationPath) throws IOException {
    InputStream input = null;
    OutputStream output = null;

    try {
        input = new BufferedInputStream(descriptor.createInputStream());
        output = new BufferedOutputStream(new FileOutputStream(destinationPath));

        byte[] buffer = new byte[8192];

        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) != -1) {
          output.write(buffer, 0, bytesRead);
        }
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
      
      throw ioException;
    }
    finally {
        try {
          if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException ioException) {
        ioException.printStackTrace();
        
        throw ioException;
      }
    }
  }

  /**
   * If WRITE_EXTERNAL_STORAGE is granted, it sets the current page as wallpaper at once. Otherwise
   * it requests the permission, first showing a rationale dialog when the platform asks for one,
   * and returns. onRequestPermissionsResult resumes the flow under request code 2.
   */
  private void checkPermissionAndSetWallpaper() {
    permissionRequestCode = 2;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int which) {
            // The same listener also serves the cancel button, so only the positive button
            // triggers the request.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(
                  Gallery32191_Content.this,
                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                  permissionRequestCode);
            }
          }
        };

        showPermissionRationale(getString(R.string.file_save_permission_request), clickListener);
      }
      else {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
          
      return;
    }
    
    setWallpaper(pager.getCurrentItem());
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery32191_activity_title);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
      
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }


  @Override
  protected int getDetailOverridesResId() {
    // Maps each unpinned detail style to its pinned counterpart, so this screen always uses a
    // pinned variant; any other style passes through unchanged.
    int overridesId = super.getDetailOverridesResId();

    if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
      overridesId = R.style.DetailOverrides_PinnedNoImage;
    }
    
    return overridesId;
  }

  @Override
  protected boolean isParentReachable() {
    return helper.isParentReachable(this, "material");
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Both actions work on the page currently shown in the pager, whichever view opened the menu.
    int position = pager.getCurrentItem();

    if (position != -1) {
      switch (item.getGroupId()) {
        case CONTEXT_MENU_GROUP_FIRST: {
          // Set as wallpaper
          if (wallpaperEnabled) {
            checkPermissionAndSetWallpaper();
          }

          return true;
        }
        case CONTEXT_MENU_GROUP_LAST: {
          return true;
        }
        case 3: {
          // Share
          if (shareEnabled) {
            Intent shareChooserIntent = createShareChooser(position);

            if (shareChooserIntent != null) {
              startActivity(shareChooserIntent);
            }
          }

          return true;
        }
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery32191_activity_title);

    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE, true);
    }
    else {
      captionsVisible = captionsDefault;
    }

    imageLoader = ImageLoader.getInstance(this);
    
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    adapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = (PhotoViewPager)findViewById(R.id.pager);

    // Converts a 16dp gap between pages into pixels for the display; at density 2.0 this gives 32
    // px.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    
    pager.setAdapter(adapter);  

    // The listener callbacks below reapply caption visibility to pages as they come on screen.
    pager.setOnPageChangeListener(this);

    if (useIndexExtra) {
      int startingPosition = -1;

      Bundle extras = getIntent().getExtras();

      if (extras != null) {
        // A value of -1 means no extra was given. Otherwise the pager jumps there without
        // animation, so it opens directly on the requested photo.
        startingPosition = extras.getInt("index_position", -1);
      }

      if (startingPosition != -1) {
        pager.setCurrentItem(startingPosition, false);
      }
    }

    AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT); 
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    
    menu.setHeaderTitle(R.string.photo_context_menu_title);

    // Entries are added only when their feature is enabled, using the group ids that
    // onContextItemSelected switches on.
    if (wallpaperEnabled) {
      menu.add(CONTEXT_MENU_GROUP_FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // The inflated captions toggle is removed when captions are off by default, and the
      // wallpaper item is removed when wallpaper is disabled. The share item is added in code and
      // always shown as a toolbar action.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdBannerHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT); 
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();

        return true;
      case R.id.captions:
        // The current page animates the change, while other live pages switch instantly.
        // References that were cleared or collected return null and are skipped. Pages that appear
        // later are updated by refreshFragment when they are scrolled or selected.
        captionsVisible = !captionsVisible;

        int position = pager.getCurrentItem();

        refreshFragment(position, captionsVisible, true);
        for (int index = 0; index < adapter.getCount(); index += 1) {
          WeakReference<Fragment> photoReference = adapter.fragmentRefs.get(Integer.valueOf(index));

          PhotoViewerFragment photoFragment = photoReference != null ? (PhotoViewerFragment)photoReference.get() : null;

          if (index != position && photoFragment != null) {
            photoFragment.showCaption(captionsVisible, false);
          }
        }

        return true;
      case R.id.share:
        Intent shareChooserIntent = createShareChooser(pager.getCurrentItem());

        if (shareChooserIntent != null) {
          startActivity(shareChooserIntent);
        }

        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty results array means the request was interrupted, so the wallpaper step runs
        // only on an explicit grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }

        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads the same key as onSaveInstanceState, with true as the default when the key is absent.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE, true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      outState.putBoolean(CAPTIONS_STATE, captionsVisible);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Positions outside the adapter are ignored. For example, with 5 photos, scrolling on the last
   * page (index 4) also calls this for index 5, which does nothing. Otherwise instantiateItem
   * returns the fragment already attached at that position, or builds one, and the method applies
   * the caption state to it.
   */
  private void refreshFragment(int position, boolean captionsVisible, boolean animate) {
    if (position >= 0 && position < adapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);

      if (fragment != null) {
        fragment.showCaption(captionsVisible, animate);
      }
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
  }

  @Override
  public final void onPageScrollStateChanged(int state) { }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // During a drag both the current page and the next one are visible, so both are refreshed to
    // keep the incoming page consistent.
    refreshFragment(position, captionsVisible, false);
    refreshFragment(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentPageView = null;

    refreshFragment(position, captionsVisible, false);
  }

  /**
   * Wraps the share intent in a chooser titled with share_using. It returns null when sharing is
   * off or building the share intent failed.
   */
  private Intent createShareChooser(int position) {
    if (shareEnabled) {
      Intent shareIntent = createShareIntent(position);

      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }

    return null;
  }

  /**
   * Copies the asset into the app's private files directory under a millisecond timestamp plus the
   * asset's extension. It then exposes the copy through the FileProvider whose authority is the
   * package name plus ".provider", and grants the receiving app read access. Any exception during
   * the copy makes the method return null.
   */
  private Intent createShareIntent(int position) {
    if (shareEnabled) {
      Intent intent = new Intent(Intent.ACTION_SEND);

      intent.setType("image/*");

      String assetPath = getPhotoAssetPath(position);
      
      if (assetPath != "") {
        String extension = assetPath.substring(assetPath.lastIndexOf("."));

        String filename = System.currentTimeMillis() + extension;

        File outFile = new File(getFilesDir(), filename);

        try {
          // Open our image file first.
          InputStream in = getAssets().open(assetPath);

          byte[] buff = new byte[1024];

          int read = 0;

          FileOutputStream fout = new FileOutputStream(outFile);

          while ((read = in.read(buff, 0, buff.length)) > 0) {
            fout.write(buff, 0, read);
          }

          fout.close();
          in.close();

          Uri uri = FileProvider.getUriForFile(getApplicationContext(), (getPackageName() + ".provider"), outFile);

          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          intent.putExtra(Intent.EXTRA_STREAM, uri);

          return intent;
        }
        catch (final Exception e) {
          return null;
        }
      }
    }
    
    return null;
  }

  /**
   * Builds the asset path under the gallery folder for a position within the file name array. For
   * any other position it returns the fallback at the end.
   */
  private String getPhotoAssetPath(int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery32191_photo_files);

    if (position >= 0 && position < photoFiles.length) {
      String prefix = "Gallery32191/gallery_0/";

      String file = prefix + photoFiles[position];

      if (photoFiles[position] != "") {
        return file;
      }
    }

    return "";
  }

  /**
   * On API levels below 9, unless WallpaperSupport.useChooser() says otherwise, it streams the
   * asset straight into WallpaperManager. All other cases go through launchSetAsChooser.
   */
  private void setWallpaper(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.useChooser()) {
        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {
          try {
            // The flag is raised before setStream, so the receiver sees it set when the change
            // broadcast arrives.
            wallpaperSetPending = true;

            final InputStream wallpaperStream = getResources().getAssets().open(assetPath);

            try {
              WallpaperManager.getInstance(this).setStream(wallpaperStream);
            }
            finally {
              // The asset stream is closed whether or not setStream throws.
              wallpaperStream.close();
            }

            getActivityTitleForAnalytics();
          }
          catch (IOException e) {
            wallpaperSetPending = false;

            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else {
        launchSetAsChooser(position);
      }
    }
  }

  /**
   * Copies the photo to Pictures under a "wallpaper" name, resolves its MediaStore content URI,
   * and offers it to apps that accept ACTION_ATTACH_DATA, with read and write grants. If no
   * activity can handle the chooser, it uses WallpaperSupport's fallback when one exists, and
   * otherwise streams the asset into WallpaperManager directly.
   */
  private void launchSetAsChooser(int position) {
    if (wallpaperEnabled) {
      String assetPath = getPhotoAssetPath(position);
          
      if (assetPath != "") {
        // wallpaperEnabled is always true inside this branch, so the copy takes the wallpaper
        // naming path.
        Uri uri = copyPhotoToPictures(position, wallpaperEnabled);
        Uri mediaUri = findMediaUri(this, new File(uri.getPath()));

        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA); 

          intent.setDataAndType(mediaUri, "image/*"); 
          intent.putExtra("mimeType", "image/*");

          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 

          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();

          try {
            startActivity(chooserIntent);
          }
          catch (ActivityNotFoundException e) {
            if (WallpaperSupport.hasFallback()) {
              WallpaperSupport.showFallback(this);
            }
            else {
              try {
                if (assetPath != "") {
                  try {
                    wallpaperSetPending = true;

                    final InputStream wallpaperStream = getResources().getAssets().open(assetPath);

                    try {
                      WallpaperManager.getInstance(this).setStream(wallpaperStream);
                    }
                    finally {
                      wallpaperStream.close();
                    }

                    getActivityTitleForAnalytics();
                  }
                  catch (IOException ioException) {
                    wallpaperSetPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }
              catch (final NullPointerException ex) {
                return;
              }
            }
          }
        }
      }
    }
  }
}
