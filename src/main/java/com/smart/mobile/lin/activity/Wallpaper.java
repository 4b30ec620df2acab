/*
 * A wallpaper picker that pages through twelve bundled drawables with a ViewPager and stores the
 * chosen page index. onCreate initialises the shared Universal Image Loader instance and the
 * display options. The inner adapter then uses these to load each page asynchronously while a
 * spinner shows. The pager opens on the index saved under "key_wallpaper". Pressing OK writes the
 * current index and an empty "key_gallery" and opens MainActivity, while back opens MainActivity
 * without saving, and onDestroy empties the loader's caches and destroys it.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.smart.mobile.lin.pin.locker.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

public class Wallpaper extends Activity {

   /**
    * Same order as imageUris, so a saved page index also selects the matching drawable here.
    */
   public static final Integer[] wallpaperDrawables = {R.drawable.bg0, R.drawable.bg1, R.drawable.bg2,
         R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8,
         R.drawable.bg9, R.drawable.bg10, R.drawable.bg11};
   private Handler handler = new Handler();

   private ImageLoader imageLoader;
   DisplayImageOptions displayOptions;

   String[] imageUris = new String[] {
         "drawable://" + R.drawable.bg0, "drawable://" + R.drawable.bg1,
         "drawable://" + R.drawable.bg2, "drawable://" + R.drawable.bg3, "drawable://" + R.drawable.bg4,
         "drawable://" + R.drawable.bg5, "drawable://" + R.drawable.bg6,
         "drawable://" + R.drawable.bg7, "drawable://" + R.drawable.bg8, "drawable://" + R.drawable.bg9,
         "drawable://" + R.drawable.bg10, "drawable://" + R.drawable.bg11 };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fr_image_pager);

      imageLoader = ImageLoader.getInstance();
      // Paired with destroy in onDestroy, which lets a later onCreate initialise the singleton
      // again.
      imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
      // Falls back to bg0 for an empty URI or a failed load, blanks the view before loading,
      // caches images on disk, scales exactly to the view, decodes as RGB_565 at two bytes per
      // pixel, respects EXIF orientation and fades in over 300 ms.
      displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg0).showImageOnFail(R.drawable.bg0).resetViewBeforeLoading(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300)).build();

      ViewPager pager = (ViewPager) findViewById(R.id.mypager);
      pager.setAdapter(new ImagePagerAdapter());
      // Defaults to page 6 when nothing has been saved; ViewPager clamps an out-of-range index to
      // the last page.
      int currentItem = PreferenceUtils.getPreferenceInt(this, "key_wallpaper",
            6);
      pager.setCurrentItem(currentItem);

      View okButton = findViewById(R.id.ok);
      final Activity activity = this;
      okButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The pager is looked up again inside the listener, and its current page index is the
            // value that gets stored.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.mypager);
            int currentItem = pager.getCurrentItem();
            SharedPreferences prefs = PreferenceUtils
                  .getSharePreference(activity);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("key_wallpaper", currentItem);
            edit.putString("key_gallery", "");
            // commit writes both values synchronously, so they are stored before MainActivity is
            // opened.
            edit.commit();
            AppUtils.openActivity(activity, MainActivity.class, true);
         }
      });

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Clearing the disk cache removes the files written because of cacheOnDisk in
      // displayOptions.
      imageLoader.clearMemoryCache();
      imageLoader.clearDiskCache();
      imageLoader.destroy();
   }

   @Override
   public void onBackPressed() {
      final Activity activity = this;
      // super.onBackPressed is not called, so leaving depends on this openActivity call, posted
      // 100 ms later; nothing is saved, so the stored wallpaper stays as it was.
      handler.postDelayed(new Runnable() {

         @Override
         public void run() {
            AppUtils.openActivity(activity, MainActivity.class, true);
         }
      }, 100);

   }

   /**
    * Pages are built on demand: each one inflates a layout and starts an asynchronous load of its
    * URI. The page is itself the key object that ViewPager tracks, which isViewFromObject compares
    * and destroyItem removes.
    */
   final class ImagePagerAdapter extends PagerAdapter {
      private LayoutInflater inflater;
      private Wallpaper wallpaper;

      ImagePagerAdapter() {
         wallpaper = Wallpaper.this;
         inflater = LayoutInflater.from(Wallpaper.this);
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView((View) object);
      }

      @Override
      public int getCount() {
         // Page count follows imageUris, which has twelve entries.
         return wallpaper.imageUris.length;
      }

      @Override
      public Object instantiateItem(ViewGroup view, int position) {
         View imageLayout = inflater
               .inflate(R.layout.item_pager_image, view, false);
         assert imageLayout != null;
         ImageView imageView = (ImageView) imageLayout
               .findViewById(R.id.image);
         final ProgressBar spinner = (ProgressBar) imageLayout
               .findViewById(R.id.loading);
         // Loads asynchronously; the listener shows the spinner while loading and hides it on
         // success or failure, with a toast for failures.
         ImageLoader.getInstance().displayImage(wallpaper.imageUris[position],
               imageView, wallpaper.displayOptions,
               new SimpleImageLoadingListener() {

                  @Override
                  public void onLoadingFailed(String imageUri, View view, FailReason failType) {
                     String message = null;
                     // Each listed failure type gets its own text; any other type leaves message
                     // null.
                     switch (failType.getType()) {
                        case IO_ERROR:
                           message = "Input/Output error";
                           break;
                        case DECODING_ERROR:
                           message = "Image can't be decoded";
                           break;
                        case NETWORK_DENIED:
                           message = "Downloads are denied";
                           break;
                        case OUT_OF_MEMORY:
                           message = "Out Of Memory error";
                           break;
                        case UNKNOWN:
                           message = "Unknown error";
                           break;
                        default:
                           break;
                     }
                     Toast.makeText(wallpaper, message, Toast.LENGTH_SHORT)
                           .show();
                     spinner.setVisibility(View.GONE);
                  }

                  @Override
                  public void onLoadingStarted(String imageUri, View view) {
                     spinner.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     spinner.setVisibility(View.GONE);
                  }

               });

         // The adapter adds the page view to the container itself; ViewPager only receives the
         // returned object as the page key.
         view.addView(imageLayout, 0);
         return imageLayout;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         return view.equals(object);
      }

      @Override
      public void restoreState(Parcelable state, ClassLoader loader) {
      }

      @Override
      public Parcelable saveState() {
         // Returning null means the adapter keeps no state across recreation.
         return null;
      }
   }
}
