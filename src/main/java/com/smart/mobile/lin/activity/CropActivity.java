/*
 * Resolves the image Uri passed in the launching Intent to a file path, decodes it into a crop
 * view locked to the screen's aspect ratio, and, when the crop button is pressed, writes the
 * cropped bitmap as a JPEG to a file named by AppUtils. onCreate must run first, because onClick
 * reads the cropView field it sets. Any exception while loading shows a toast and finishes the
 * activity. MainActivity starts this activity for a result and, on RESULT_OK, stores the path it
 * built from a gallery file name it chose earlier.
 */
package com.smart.mobile.lin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity
  implements View.OnClickListener
{
  private CropImageView cropView;

  @SuppressLint({"NewApi"})
  protected void onCreate(Bundle savedInstanceState)
  {
    // mediaUri stays null unless the media document type is image, video or audio. path stays null
    // when no branch below matches the Uri.
    Uri mediaUri = null;
    String path = null;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop);
    try
    {
      // With no dithering and ARGB_8888, the bitmap handed to the crop view keeps full colour.
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inDither = false;
      localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // If getData returns null, the scheme checks below throw and the catch block closes the
      // activity.
      Uri localUri = getIntent().getData();
      // resolve the picked image to a file path
      if ((Build.VERSION.SDK_INT >= 19) && (DocumentsContract.isDocumentUri(this, localUri)))
      {
        if ("com.android.externalstorage.documents".equals(localUri.getAuthority()))
        {
          // External-storage document ids have the form "volume:path". Only the primary volume is
          // mapped to a path; other volumes leave path null.
          String[] volumeAndPath = DocumentsContract.getDocumentId(localUri).split(":");
          // Example: "primary:DCIM/a.jpg" becomes the external storage directory plus
          // "/DCIM/a.jpg". An id without a colon has no index 1, so it throws into the catch
          // block.
          if ("primary".equalsIgnoreCase(volumeAndPath[0]))
            path = Environment.getExternalStorageDirectory() + "/" + volumeAndPath[1];
        }
        else if ("com.android.providers.downloads.documents".equals(localUri.getAuthority()))
        {
          String documentId = DocumentsContract.getDocumentId(localUri);
          // The download document id is parsed as a long and appended to the public downloads
          // content Uri. A non-numeric id throws NumberFormatException, which the catch block
          // handles.
          path = AppUtils.getDataColumn(this, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
        }
        else if ("com.android.providers.media.documents".equals(localUri.getAuthority()))
        {
          String[] typeAndId = DocumentsContract.getDocumentId(localUri).split(":");
          String type = typeAndId[0];
          if ("image".equals(type))
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          else if ("video".equals(type))
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          else if ("audio".equals(type))
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          // Example: the id "image:42" queries the images EXTERNAL_CONTENT_URI for _id 42.
          path = AppUtils.getDataColumn(this, mediaUri, "_id=?", new String[] { typeAndId[1] });
        }
      }
      else if ("content".equalsIgnoreCase(localUri.getScheme()))
      {
        if ("com.google.android.apps.photos.content".equals(localUri.getAuthority()))
          path = localUri.getLastPathSegment();
        else
          path = AppUtils.getDataColumn(this, localUri, null, null);
      }
      else if ("file".equalsIgnoreCase(localUri.getScheme()))
      {
        path = localUri.getPath();
      }
      Bitmap localBitmap = BitmapFactory.decodeFile(path, localOptions);
      findViewById(R.id.crop).setOnClickListener(this);
      this.cropView = ((CropImageView)findViewById(R.id.cropView));
      this.cropView.setFixedAspectRatio(true);
      // The fixed ratio of screen width to height makes the cropped image match the screen's
      // shape, and the user cannot change it.
      this.cropView.setAspectRatio(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
      this.cropView.setImageBitmap(localBitmap);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Toast.makeText(this, "Fail to crop wallpaper", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  public void onClick(View view)
  {
    Bitmap localBitmap = this.cropView.getCroppedImage();
    String fileName = AppUtils.getGalleryFileName();
    // An existing file is deleted first so the new JPEG fully replaces it.
    File localFile = new File(AppUtils.getFilePath(this, fileName));
    if (localFile.exists())
      localFile.delete();
    try
    {
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      // Quality 100. Only a file that was written in full returns RESULT_OK, so a
      // failed write leaves the caller's stored path as it was.
      boolean written = localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localFileOutputStream);
      localFileOutputStream.flush();
      localFileOutputStream.close();
      if (written)
        setResult(RESULT_OK);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    // finish runs on every path. Unless compress reported success, the result stays at the default
    // cancelled value.
    finish();
  }
}
