/*
 * Robolectric tests of wallpaper choice: the built-in pager screen storing an index, a gallery
 * pick going through CropActivity into a stored file, loadWallpaper reading it back, and
 * LockerWallpaper drawing the chosen image. pick writes a one-colour PNG, and assertColor compares
 * two colours channel by channel within a tolerance. openDescriptors counts this process's open
 * handles on a file, and BitmapHolder lets the wallpaper engine draw into a bitmap the test can
 * read.
 */
package com.smart.mobile.lin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;

import com.android.internal.view.BaseSurfaceHolder;

import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;
import com.smart.mobile.lin.wallpaper.LockerWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
   private final Application app = RuntimeEnvironment.getApplication();

   @Test
   public void builtInPageIsStoredAndGalleryEmptied() {
      PreferenceUtils.setPreference(app, "key_gallery", "/old.jpg");
      Wallpaper activity = Robolectric.buildActivity(Wallpaper.class).setup().get();
      ViewPager pager = (ViewPager) activity.findViewById(R.id.mypager);
      // Twelve pages, opening on page 6. The test also uses 6 as the default when reading
      // key_wallpaper back.
      assertEquals(12, pager.getAdapter().getCount());
      assertEquals(6, pager.getCurrentItem());
      // Each page's drawable:// uri names the drawable of the same index.
      for (int i = 0; i < Wallpaper.wallpaperDrawables.length; i++)
         assertEquals("drawable://" + Wallpaper.wallpaperDrawables[i], activity.imageUris[i]);
      pager.setCurrentItem(3);
      // OK stores the current page index under key_wallpaper and empties key_gallery, so the
      // built-in page is used.
      activity.findViewById(R.id.ok).performClick();
      assertEquals(3, PreferenceUtils.getPreferenceInt(app, "key_wallpaper", 6));
      assertEquals("", PreferenceUtils.getPreferenceString(app, "key_gallery", null));
      assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   /** A picked image of one colour, as the gallery hands it over. */
   private File pick(int color) throws Exception {
      File file = new File(app.getFilesDir(), "pick.png");
      Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(color);
      // try-with-resources closes the stream, so the PNG is complete on disk before anything reads
      // it.
      try (FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      return file;
   }

   private static void assertColor(int expected, int actual) {
      // Compares the four bytes of each ARGB int, blue at shift 0 through alpha at shift 24, and
      // allows a difference of up to 7 per channel. For example, 0xFFFA0302 passes for red
      // 0xFFFF0000.
      for (int shift = 0; shift < 32; shift += 8)
         assertTrue(Math.abs(((expected >>> shift) & 0xff) - ((actual >>> shift) & 0xff)) < 8);
   }

   /** The descriptors this process holds open on the file. */
   private static long openDescriptors(String file) throws Exception {
      // toRealPath resolves links so the target compares equal to what the descriptor links point
      // at. It throws if the file is missing.
      Path target = new File(file).toPath().toRealPath();
      // On Linux, each entry under /proc/self/fd is a link to the file that descriptor has open.
      try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
         return fds.filter(fd -> {
            try {
               return Files.readSymbolicLink(fd).equals(target);
            } catch (Exception e) {
               // An entry that cannot be read as a link counts as no match.
               return false;
            }
         }).count();
      }
   }

   @Test
   public void galleryPickIsCroppedAndStored() throws Exception {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      main.showDialog(1);
      // Item 1 of dialog 1 starts the image picker, as the next assertion checks.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
      Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
      // Feeding back a file uri makes MainActivity start CropActivity. That intent is then
      // replayed into a real CropActivity.
      shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick(Color.RED))));
      Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
      CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
      crop.findViewById(R.id.crop).performClick();
      assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
      // key_gallery points at gallery.jpg only after the crop result comes back to MainActivity.
      shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, null);
      String path = PreferenceUtils.getPreferenceString(app, "key_gallery", "");
      assertTrue(path.endsWith("gallery.jpg") && new File(path).exists());
      // The gallery file takes precedence over the built-in page.
      assertColor(Color.RED, AppUtils.loadWallpaper(app).getPixel(1, 1));
      // Loading the wallpaper leaves no descriptor open on the stored file.
      assertEquals(0, openDescriptors(path));
   }

   @Test
   public void pickerResultsWithoutUsableImage() throws Exception {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      // A picker result with no data starts nothing.
      main.onActivityResult(1, Activity.RESULT_OK, null);
      assertNull(shadowOf(main).getNextStartedActivity());
      // CropActivity started without data shows the failure toast and finishes.
      CropActivity failed = Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)).setup().get();
      assertEquals("Fail to crop wallpaper", ShadowToast.getTextOfLatestToast());
      assertTrue(failed.isFinishing());
      // A photos content uri carries the file path as its last segment.
      Uri photos = Uri.parse("content://com.google.android.apps.photos.content/0/" + Uri.encode(pick(Color.BLUE).getPath()));
      CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class).setData(photos)).setup().get();
      crop.findViewById(R.id.crop).performClick();
      // No MainActivity receives this crop's result, so the test stores the gallery path itself.
      PreferenceUtils.setPreference(app, "key_gallery", AppUtils.getFilePath(app, AppUtils.getGalleryFileName()));
      assertColor(Color.BLUE, AppUtils.loadWallpaper(app).getPixel(1, 1));
   }

   /** Stands in for the wallpaper surface: it draws into a bitmap. */
   static final class BitmapHolder extends BaseSurfaceHolder {
      /**
       * Matches the 100 by 200 size passed to onSurfaceChanged, so the engine's drawing fills the
       * whole bitmap.
       */
      final Bitmap target = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);

      @Override
      public Canvas lockCanvas() {
         return new Canvas(target);
      }

      @Override
      public void unlockCanvasAndPost(Canvas canvas) {
      }

      @Override
      public void onUpdateSurface() {
      }

      @Override
      public void onRelayoutContainer() {
      }

      @Override
      public boolean onAllowLockCanvas() {
         return true;
      }

      @Override
      public boolean isCreating() {
         return false;
      }

      @Override
      public void setKeepScreenOn(boolean screenOn) {
      }
   }

   private int drawLiveWallpaper() {
      WallpaperService.Engine engine = Robolectric.setupService(LockerWallpaper.class).onCreateEngine();
      BitmapHolder holder = new BitmapHolder();
      // The engine draws through its private mSurfaceHolder, so the bitmap holder is set by
      // reflection before the surface change triggers a draw.
      ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
      engine.onSurfaceChanged(holder, 1, 100, 200);
      // Reads the bottom-right pixel, so the image must cover the whole surface for the colour to
      // match.
      return holder.target.getPixel(99, 199);
   }

   @Test
   public void liveWallpaperStretchesTheChosenImage() throws Exception {
      // With no gallery file, the engine draws the built-in image, whose corner is close to this
      // colour.
      assertColor(Color.rgb(10, 60, 100), drawLiveWallpaper());
      PreferenceUtils.setPreference(app, "key_gallery", pick(Color.GREEN).getPath());
      // A stored gallery path takes over, and the 40 by 30 green image is stretched to reach the
      // corner.
      assertColor(Color.GREEN, drawLiveWallpaper());
   }
}
