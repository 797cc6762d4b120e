/*
 * Shows a grid of photo thumbnails drawn from string-array resources of asset names, opens a pager
 * activity at the tapped index, and offers a long-press menu to set a photo as wallpaper or to
 * share it. A tap travels from PhotoViewHolder.onClick through the IntCallback to onIndexChanged.
 * The context menu carries the adapter position in each item id and the action in the group id,
 * and onContextItemSelected decodes both. Setting a wallpaper first checks the storage write
 * permission and keeps the position in selectedItemId, so onRequestPermissionsResult can resume
 * the action. The photo is then either copied to a public pictures folder and offered to an
 * ATTACH_DATA chooser, or its asset stream goes straight to WallpaperManager, in which case
 * wallpaperPending lets the registered receiver confirm success.
 */
package com.mivorio.dev230101.app321414;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery32191
  extends MivorioActivity
  implements IntCallback
{
  /**
   * Evaluated once when the class loads and shared by every instance; PhotoViewHolder reads these
   * flags to decide whether to attach a context menu and which entries to add.
   */
  private static boolean canSetWallpaper = !DeviceInfo.isWallpaperRestricted();
  private static boolean canShare = true;
  private static MivorioActivity.ActivityHelper menuHelper = new MivorioActivity.ActivityHelper();
  Gallery32191.GalleryAdapter adapter;
  int accentColor = -1;
  protected RecyclerView.LayoutManager layoutManager;
  private int lastPosition = -1;
  private int layoutStyle = 1;
  protected RecyclerView recyclerView;
  /**
   * Adapter position picked from the context menu, kept here so it survives the asynchronous
   * permission request.
   */
  private int selectedItemId;
  int permissionRequestCode;
  /**
   * Raised just before a direct WallpaperManager write and lowered on IOException or by
   * WallpaperChangedReceiver, so the success toast appears only for a change this activity
   * started.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new Gallery32191.WallpaperChangedReceiver();
  /**
   * Both sizes are filled in onCreate from the display size before the adapter is built.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;


  private Uri saveImageToGallery(int position, boolean wallpaper)
  {
    File photoFile = null;
    String targetFileName = "image";
    String targetFileExt = ".jpg";
    
    String assetPath = getPhotoAssetPath(position);
    if (assetPath != "")
    {
      Uri photoUri = Uri.parse(assetPath);
      if (photoUri != null)
      {
        String resName = photoUri.getLastPathSegment();
        // Keeps everything from the last dot on, dot included, so "lake.png" gives ".png".
        String resNameExt = resName.substring(resName.lastIndexOf("."));
        
        if (wallpaper)
        {
          targetFileName = "wallpaper";
          if ((resName != null) && (!"".equals(resName))) {
            targetFileExt = resName.substring(resName.lastIndexOf("."));
          }
        }
        else if ((resName != null) && (!"".equals(resName)))
        {
          targetFileName = resName;
          targetFileExt = resNameExt;
        }
        
        File dir;
        // API 8 and later ask the platform for the public Pictures directory; older builds
        // assemble the same location under the external storage root.
        if (Build.VERSION.SDK_INT >= 8) {
          dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mountain Wallpapers");
        } else {
          dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mountain Wallpapers");
        }
        if (!dir.exists())
        {
          // Creates the folder together with any missing parent folders.
          dir.mkdirs();
        }
        String absolutePath = dir.getAbsolutePath();
        if (absolutePath != null) {
          absolutePath = uniqueFilePath(absolutePath, targetFileName, targetFileExt);
        }
        Uri fileUri = absolutePath != null ? Uri.parse(absolutePath) : null;
        if (fileUri != null) {
          photoFile = new File(fileUri.getPath());
        }
        if (photoFile != null) {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), photoFile);
            // Asks the media scanner to index the new file, so galleries show it and
            // findOrInsertMediaUri can find its MediaStore row.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(fileUri);
            sendBroadcast(mediaScanIntent);
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        return fileUri;
      }
    }
    return null;
  }
  
  /**
   * Looks up the MediaStore images row whose _data column equals the file's absolute path and
   * builds a content Uri from its _id, so id 42 gives EXTERNAL_CONTENT_URI/42. With no row, an
   * existing file gets a new row holding only its path and the inserted Uri is returned; otherwise
   * null. The cursor is closed on both branches.
   */
  private static Uri findOrInsertMediaUri(Context context, File file)
  {
    String filePath = file.getAbsolutePath();
    
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      cursor.close();
      Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      return Uri.withAppendedPath(baseUri, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put("_data", filePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }
  
  private static String uniqueFilePath(String directory, String fileName, String fileExt)
  {
    String targetFileName = fileName + fileExt;
    
    File file = new File(directory, targetFileName);
    
    int inc = 0;
    while (file.exists())
    {
      inc++;
      targetFileName = fileName + inc + fileExt;
      file = new File(directory, targetFileName);
    }
    return "file://" + directory + File.separator + targetFileName;
  }
  
  /**
   * Streams the asset through an 8 KB buffer into outputFile, replacing any content. Every
   * IOException is printed and rethrown to the caller, and the finally block closes both streams
   * again whether or not copying succeeded.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile)
    throws IOException
  {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try
    {
      int count = 0;
      
      byte[] buf = new byte[8192];
      
      in = new BufferedInputStream(assetFd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outputFile));
      // read returns -1 at end of stream; writing only count bytes keeps the last partial chunk
      // from carrying stale buffer data.
      while ((count = in.read(buf)) != -1) {
        out.write(buf, 0, count);
      }
      in.close();
      out.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Maps an index to an asset path under "Gallery32191/gallery_0/" using the
   * Gallery32191_photo_files array, returning "" for an empty entry. The adapter draws thumbnails
   * from a separate array, so the index must be valid in both; an out-of-range index throws
   * ArrayIndexOutOfBoundsException.
   */
  private String getPhotoAssetPath(int index)
  {
    String assetPath = "";
    String[] photoFiles = getResources().getStringArray(R.array.Gallery32191_photo_files);
    if (photoFiles[index] != "") {
      assetPath = "Gallery32191/gallery_0/" + photoFiles[index];
    }
    return assetPath;
  }
  
  /**
   * Returns at once when wallpapers are disabled. On API 9 and later, or when
   * WallpaperSupport.useChooser() holds, the work goes to setWallpaperViaChooser; otherwise the
   * asset stream is written directly through WallpaperManager.
   */
  private void setWallpaper(int index)
  {
    if (!canSetWallpaper) {
      return;
    }
    if ((Build.VERSION.SDK_INT >= 9) || (WallpaperSupport.useChooser()))
    {
      setWallpaperViaChooser(index);
      return;
    }
    String assetPath = getPhotoAssetPath(index);
    if (assetPath != "")
    {
      try
      {
        // Raised before setStream so the WALLPAPER_CHANGED broadcast caused by this write is
        // recognised as ours.
        this.wallpaperPending = true;
        InputStream ins = getResources().getAssets().open(assetPath);
        try
        {
          WallpaperManager.getInstance(this).setStream(ins);
        }
        finally
        {
          // The inner finally closes the asset stream even when setStream throws; that IOException
          // still reaches the outer catch, which lowers the flag and shows a failure toast.
          ins.close();
        }
        getActivityTitleForAnalytics();
      }
      catch (IOException e)
      {
        this.wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Copies the photo out through saveImageToGallery, resolves a MediaStore content Uri for the
   * copy, and offers an ATTACH_DATA chooser so the user picks the app that applies it. The read
   * and write grant flags let the chosen app open that content Uri. Nothing happens if no content
   * Uri can be obtained.
   */
  private void setWallpaperViaChooser(int position)
  {
    if (!canSetWallpaper) {
      return;
    }
    String assetPath = getPhotoAssetPath(position);
    if (assetPath != "")
    {
      // canSetWallpaper is always true past the guard above, so the copy is named with the
      // "wallpaper" base name.
      Uri fileNameUri = saveImageToGallery(position, canSetWallpaper);
      File photoFile = new File(fileNameUri.getPath());
      Uri contentUri = findOrInsertMediaUri(this, photoFile);
      if (contentUri != null)
      {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try
        {
          startActivity(chooserIntent);
        }
        catch (ActivityNotFoundException notFound)
        {
          // With no activity to handle the chooser, a WallpaperSupport fallback is used when
          // available; otherwise the same direct WallpaperManager write as in setWallpaper runs.
          if (WallpaperSupport.hasFallback())
          {
            WallpaperSupport.showFallback(this);
            return;
          }
          try
          {
            if (assetPath != "")
            {
              try
              {
                this.wallpaperPending = true;
                InputStream ins = getResources().getAssets().open(assetPath);
                try
                {
                  WallpaperManager.getInstance(this).setStream(ins);
                }
                finally
                {
                  ins.close();
                }
                getActivityTitleForAnalytics();
              }
              catch (IOException e)
              {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              }
            }
          }
          catch (NullPointerException ignored) {}
        }
      }
    }
  }
  
  /**
   * Reached through the IntCallback when a thumbnail is tapped. The pager class is loaded by name
   * and started with the tapped position under "index_position"; if the class cannot be loaded the
   * tap does nothing.
   */
  @Override
  public final void onIndexChanged(int position)
  {
    Class<?> pagerClass = null;
    try
    {
      pagerClass = Class.forName("com.mivorio.dev230101.app321414.Gallery32191_Content");
    }
    catch (ClassNotFoundException ignored) {}
    if (pagerClass != null)
    {
      Intent intent = new Intent(this, pagerClass);
      // An existing pager instance in the back stack is reused rather than stacked.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", position);
      ActivityLauncher.start(this, intent);
    }
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery32191_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  /**
   * Parent activity class names come from the activity_000_classes resource array.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    // Delegates to the shared static helper, passing this activity and the "material" key.
    return menuHelper.isParentReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id carries the adapter position set in onCreateContextMenu. NO_POSITION means the
    // holder had no position when the menu was built, so it is passed to super.
    int position = item.getItemId();
    if (position == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }
    // Group ids match those set in onCreateContextMenu: 1 is set-wallpaper and 3 is share; 2 is
    // consumed with no action.
    switch (item.getGroupId())
    {
    default: 
      return super.onContextItemSelected(item);
    case 1: 
      if (canSetWallpaper)
      {
        // Request code 2 is the one onRequestPermissionsResult handles; it is kept in a field
        // because the dialog listener below reads it later.
        this.permissionRequestCode = 2;
        this.selectedItemId = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
          final String mediaPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
          // The rationale dialog appears when the user has already declined once.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, mediaPermission))
          {
            String contentTitle = getString(R.string.file_save_permission_request);
            
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialog, int which)
              {
                // Any button but the positive one leaves the permission unrequested.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(Gallery32191.this, new String[] { mediaPermission }, Gallery32191.this.permissionRequestCode);
                }
              }
            };
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(contentTitle).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
          }
          else
          {
            ActivityCompat.requestPermissions(this, new String[] { mediaPermission }, 2);
          }
        }
        else {
          // Permission already held, so the wallpaper is set without a prompt.
          setWallpaper(this.selectedItemId);
        }
      }
      return true;
    case 2: 
      return true;
    // Builds an image/jpeg SEND intent whose stream is a content Uri under the app's
    // FileAssetProvider authority followed by the asset path, wrapped in a chooser; with an empty
    // asset path nothing is started.
    case 3: 
      if (canShare)
      {
        Intent shareIntent = null;
        if (canShare)
        {
          Intent sendIntent = new Intent("android.intent.action.SEND");
          sendIntent.setType("image/jpeg");
          String assetPath = getPhotoAssetPath(position);
          if (assetPath != "")
          {
            sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev230101.app321414.provider.FileAssetProvider/" + assetPath));
            
            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
          }
        }
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      return true;
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Registers the wallpaper receiver (released in onDestroy), fetches the accent colour once,
    // then sizes the grid from the display.
    super.onCreate(savedInstanceState);
    
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(this.wallpaperReceiver, filter);
    if (this.accentColor == -1) {
      this.accentColor = ThemeHelper.getAccentColor(this);
    }
    setToolbarTitle(R.string.Gallery32191_activity_title);
    
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    if (this.recyclerView != null)
    {
      Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
      // Starts from a third of the shorter side, then rounds the column count up so the cells fill
      // the width. For 1000x1920: min(333, 640) = 333, 1000/333 = 3, 3 < 3.003 gives 4 columns,
      // then 1000/4 = 250 px. For 1080x1920 the division is exact, so 3 columns of 360 px.
      this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.columnCount = (display.getWidth() / this.thumbnailSize);
      if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
        this.columnCount += 1;
      }
      // Recomputed from the final column count so the columns span the width, leaving fewer than
      // columnCount pixels over.
      this.thumbnailSize = (display.getWidth() / this.columnCount);
      
      this.recyclerView.setHasFixedSize(true);
      // layoutStyle is initialised to 1, which selects the grid; 0 and any other value give a
      // vertical list.
      switch (this.layoutStyle)
      {
      default: 
        this.layoutManager = new LinearLayoutManager(this);
        break;
      case 1: 
        this.layoutManager = new GridLayoutManager(this, this.columnCount);
        break;
      case 0: 
        this.layoutManager = new LinearLayoutManager(this);
        break;
      }
      this.recyclerView.setLayoutManager(this.layoutManager);
      this.adapter = new Gallery32191.GalleryAdapter(this, this.thumbnailSize, this);
      if (this.layoutStyle == 1) {
        // Spacing decoration is added only in grid mode.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }
      this.recyclerView.setAdapter(this.adapter);
    }
    // The banner is loaded here and again in onDelayedAdLoad.
    AdBannerHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    
    AdBannerHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    // Pairs with the registration in onCreate; leaving the receiver registered would leak it with
    // the destroyed activity.
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Request code 2 resumes the wallpaper action for the position stored in selectedItemId before
    // the request.
    switch (requestCode)
    {
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    case 2: 
      // An empty result means the request was cancelled, so nothing happens.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setWallpaper(this.selectedItemId);
      }
      break;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
  
  @Override
  protected void setContentView()
  {
    // Inflates the layout that holds the recycler and the ad container used in onCreate.
    setContentView(R.layout.photo_index_main);
  }
  
  
  /**
   * Supplies one cell per entry of the photo_index_files array. Each cell's thumbnail comes from
   * the shared ImageLoader, and each holder forwards taps and context menus to the activity.
   */
  public static final class GalleryAdapter
    extends RecyclerView.Adapter
  {
    private IntCallback clickListener;
    int photoFilesArrayId = R.array.Gallery32191_photo_index_files;
    String[] photoFiles;
    private ImageLoader imageLoader = null;
    private final LayoutInflater inflater;
    Resources resources;
    private int thumbnailSize;
    
    public GalleryAdapter(Context context, int thumbnailSize, IntCallback clickListener)
    {
      this.inflater = LayoutInflater.from(context);
      
      this.imageLoader = ImageLoader.getInstance(context);
      this.resources = context.getResources();
      // The name array is read once here, so the item count stays fixed for the adapter's
      // lifetime.
      this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
      
      this.thumbnailSize = thumbnailSize;
      this.clickListener = clickListener;
    }
    
    @Override
    public final int getItemCount()
    {
      return this.photoFiles.length;
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      // The view is tagged with its asset path first. A drawable returned at once is shown and the
      // tag cleared; otherwise the tag stays and the callback built for this view and path goes to
      // the loader.
      PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
      if ((viewHolder == null) || (viewHolder.thumbnail == null)) {
        return;
      }
      String path = "Gallery32191/gallery_0/" + this.photoFiles[position];
      
      ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, path);
      viewHolder.thumbnail.setTag(path);
      
      BitmapDrawable drawable = this.imageLoader.loadDrawable(path, callback);
      if (drawable != null)
      {
        viewHolder.thumbnail.setImageDrawable(drawable);
        viewHolder.thumbnail.setTag(null);
      }
    }
    
    @Override
    public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // Inflated against the parent without attaching, so RecyclerView attaches the view itself
      // while the parent's layout parameters still apply.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      
      return new Gallery32191.GalleryAdapter.PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
    }
    
    public static final class PhotoViewHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      private IntCallback clickListener;
      ImageView thumbnail = null;
      
      /**
       * The context menu listener is attached only when at least one action is enabled, so a long
       * press never opens an empty menu. The thumbnail is forced to a square of thumbSize pixels.
       */
      public PhotoViewHolder(View view, int thumbSize, IntCallback cb)
      {
        super(view);
        this.clickListener = cb;
        
        view.setOnClickListener(this);
        if ((Gallery32191.canSetWallpaper) || (Gallery32191.canShare)) {
          view.setOnCreateContextMenuListener(this);
        }
        this.thumbnail = ((ImageView)view.findViewById(R.id.thumbnail));
        if (this.thumbnail != null)
        {
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
          this.thumbnail.setLayoutParams(lp);
        }
      }
      
      @Override
      public final void onClick(View view)
      {
        if (this.clickListener != null)
        {
          // getAdapterPosition can yield RecyclerView.NO_POSITION while the holder is being
          // removed; the value is passed on unchanged.
          int position = getAdapterPosition();
          this.clickListener.onIndexChanged(position);
        }
      }
      
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
      {
        // The position becomes each entry's item id and the group id names the action;
        // onContextItemSelected decodes both.
        int photoIndex = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Gallery32191.canSetWallpaper) {
          menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
        }
        if (Gallery32191.canShare) {
          menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
  
  /**
   * Reads and clears the outer activity's wallpaperPending flag. Any WALLPAPER_CHANGED broadcast
   * while the flag is up shows the success toast once; broadcasts arriving while it is down are
   * ignored.
   */
  final class WallpaperChangedReceiver
    extends BroadcastReceiver
  {
    private WallpaperChangedReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery32191.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery32191.this.wallpaperPending = false;
      }
    }
  }
}
