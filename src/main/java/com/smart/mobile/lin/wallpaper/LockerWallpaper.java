/*
 * Runs a live wallpaper that draws one still image stretched over the whole surface. Each engine's
 * constructor loads the image: either a gallery file path from preferences, decoded in two passes
 * and scaled down to the screen, or a built-in raw resource picked by a stored index. Any
 * exception while loading the file falls back to that resource. The bitmap and both rects are
 * service fields shared by every engine. onSurfaceChanged sets the rects and draws once, and
 * onDestroy recycles the bitmap.
 */
package com.smart.mobile.lin.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PreferenceUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class LockerWallpaper extends WallpaperService{
	
	/**
	 * Each engine constructor replaces this shared bitmap, so the engine created last decides what
	 * all engines draw.
	 */
	private Bitmap wallpaperBitmap;
	private int surfaceWidth, surfaceHeight;
	/**
	 * srcRect spans the whole bitmap and dstRect the whole surface, so the image is stretched to
	 * fill it with no regard to aspect ratio.
	 */
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	final class WallpaperEngine extends Engine {
		private LockerWallpaper service;
		private Paint paint;
		
		public WallpaperEngine() {
			service = LockerWallpaper.this;
			
			paint = new Paint();
			// SRC mode copies the bitmap pixels over the surface instead of blending them with
			// what was there.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			
			// type indexes Wallpaper.wallpaperDrawables and is used when no gallery path is stored
			// or the file load throws.
			int type = PreferenceUtils.getPreferenceInt(service, "key_wallpaper", 6);
			String path = PreferenceUtils.getPreferenceString(service, "key_gallery", "");
			InputStream is = null;
			FileInputStream fis = null;
			try {
				if (!"".equals(path)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					//get size only, no bitmap data. no memory consumption.
					options.inJustDecodeBounds = true;
					fis = new FileInputStream(path);
					// This first pass fills in only the image dimensions, so the sample size can
					// be chosen before any pixels are allocated.
					BitmapFactory.decodeStream(fis, null, options);
					
					int sw = AppUtils.getScreenWidth(service);
					int sh = AppUtils.getScreenHeight(service);
					options.inSampleSize = AppUtils.calculateInSampleSize(options, sw, sh);
					options.inJustDecodeBounds = false;
					
					// A new stream is opened because the first one was already read during the
					// bounds pass.
					FileInputStream fis2 = new FileInputStream(path);
					Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, options);
					fis2.close();
					
					// If the subsampled image is still larger than the screen in either dimension,
					// it is scaled to the screen size.
					if (bitmap != null && (bitmap.getWidth() > sw || bitmap.getHeight() > sh)) {
						bitmap = AppUtils.scaleBitmap(bitmap, AppUtils.getScreenWidth(service), AppUtils.getScreenHeight(service));
					}
					if (bitmap != null) {
						if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
							wallpaperBitmap.recycle();
							wallpaperBitmap = null;
							
							wallpaperBitmap = bitmap;
							
							System.gc();
						} else {
							wallpaperBitmap = bitmap;
						}
					}
					
					fis.close();
				} else {
					is = service.getResources().openRawResource(Wallpaper.wallpaperDrawables[type]);
					wallpaperBitmap = BitmapFactory.decodeStream(is);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					is = service.getResources().openRawResource(Wallpaper.wallpaperDrawables[type]);
					wallpaperBitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Sets srcRect right away so it matches the loaded bitmap; onSurfaceChanged sets it
			// again anyway.
			if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = wallpaperBitmap.getWidth();
				srcRect.bottom = wallpaperBitmap.getHeight();
			}
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Stored in service fields, so the size is shared with any other engine.
			surfaceWidth = width;
			surfaceHeight = height;
			
			// If no bitmap loaded, getWidth throws here and is caught, dstRect keeps its old
			// bounds, and the null check below skips drawing.
			try {
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = wallpaperBitmap.getWidth();
				srcRect.bottom = wallpaperBitmap.getHeight();
				dstRect.left = 0;
				dstRect.top = 0;
				dstRect.right = surfaceWidth;
				dstRect.bottom = surfaceHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SurfaceHolder surfaceHolder = getSurfaceHolder();
			// Drawing happens only here, once for each surface size change; no frame loop redraws
			// the image.
			Canvas canvas =surfaceHolder.lockCanvas();
			canvas.save();
			try {
				if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
					canvas.drawBitmap(wallpaperBitmap, srcRect, dstRect, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.restore();
			surfaceHolder.unlockCanvasAndPost(canvas);
			
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}
	}
}
