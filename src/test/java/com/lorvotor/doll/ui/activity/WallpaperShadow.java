package com.lorvotor.doll.ui.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager declares methods on android.app.wallpaper.WallpaperDescription (API 36),
 * which the SDK 35 android-all lacks, so WallpaperManager cannot load with it: this shadow records setBitmap instead.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	/**
	 * Volatile because setBitmap may run off the test thread; static so setUp can reset it between
	 * tests.
	 */
	static volatile Bitmap bitmap;

	@Implementation
	protected void setBitmap(Bitmap b) {
		bitmap = b;
	}
}
