/*
 * Drives PhotoActivity under Robolectric against real PNG files written into the app's myFace2
 * folder. It checks the grid, the photo dialog and each of its actions. Each test writes photos
 * with photo(), opens the screen with start() and taps cells with tap() to get the Dia_photo. The
 * wallpaper and delete actions go through confirm(), which expects a Dia_save and presses its save
 * button. Wallpaper calls land in WallpaperShadow's static bitmap, and cells are checked by their
 * drawable resource or by a decoded pixel colour.
 */
package com.lorvotor.doll.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorvotor.doll.R;
import com.lorvotor.doll.ui.dialog.Dia_photo;
import com.lorvotor.doll.ui.dialog.Dia_save;
import com.lorvotor.doll.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/** The photo screen, started by its own intent, over the photos in the app's myFace2 folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
	private Application app;
	/**
	 * The folder the screen is expected to list; photo() creates it with mkdirs before each write.
	 */
	private File dir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared before each test because the field is static and outlives the test instance.
		WallpaperShadow.bitmap = null;
		// Runs the ProcessLifecycleOwnerInitializer provider so the process lifecycle exists
		// before any activity is built.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorvotor.doll.lifecycle-process");
		// Both permissions are granted before start(), so checks for them pass.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// Gives every MediaPlayer data source a 1000 ms duration and no preparation delay, so a
		// player given any source can prepare instead of failing for lack of media info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		dir = new File(Utils.getFilesDirPath(app) + "/myFace2");
	}

	/**
	 * Writes a 60x80 PNG of one colour, so a test can tell photos apart by pixel (0, 0) of
	 * whatever is shown.
	 */
	private File photo(String name, int color) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private PhotoActivity start() {
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, new Intent(app, PhotoActivity.class)).setup().get();
		// setup() runs the activity through create, start and resume; idling the main looper then
		// runs what it posted meanwhile.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps cell pos of the grid; returns the photo dialog it shows. */
	private Dia_photo tap(PhotoActivity a, int pos) {
		GridView grid = a.findViewById(R.id.photo_gridview);
		// Fires the grid's item listener for the child view at pos, passing pos as the id too; the
		// dialog it shows is then the latest one.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		return (Dia_photo) ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the photo dialog, then the confirm (R.id.save) of the Dia_save it opens, whose top must be topId. */
	private void confirm(Dia_photo d, int button, int topId) {
		d.findViewById(button).performClick();
		Dialog c = ShadowDialog.getLatestDialog();
		assertTrue(c instanceof Dia_save);
		// The top image's resource tells the wallpaper confirm apart from the delete one.
		assertEquals(topId, shadowOf(((ImageView) c.findViewById(R.id.top)).getDrawable()).getCreatedFromResId());
		c.findViewById(R.id.save).performClick();
		// Lets whatever the confirm posted run before the test checks the outcome.
		ShadowLooper.idleMainLooper();
	}

	private int select(GridView grid, int pos) {
		// Reads the resource last set as the cell's select background: pic_xz marks the tapped
		// cell and pic_wxz the others.
		return shadowOf(grid.getChildAt(pos).findViewById(R.id.select).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsShowsSharesSetsDeletesAndEditsPhotos() throws Exception {
		File first = photo("a.png", Color.RED), second = photo("b.png", Color.BLUE);
		// Makes a.png 10 seconds older than b.png, so, newest first, b.png is cell 0 and a.png is
		// cell 1.
		first.setLastModified(second.lastModified() - 10000);
		PhotoActivity a = start();
		GridView grid = a.findViewById(R.id.photo_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.photo_tv).getVisibility());
		assertEquals(2, grid.getChildCount());
		String path = (String) grid.getAdapter().getItem(1);
		assertEquals("a.png", new File(path).getName()); // newest first

		// a tap shows that photo in the dialog and marks its cell
		Dia_photo d = tap(a, 1);
		assertTrue(d.isShowing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.photo)).getDrawable()).getBitmap();
		// Red at (0, 0) proves the dialog shows the tapped cell's file, a.png, not the blue b.png.
		assertEquals(Color.RED, shown.getPixel(0, 0));
		assertEquals(R.drawable.pic_xz, select(grid, 1));
		assertEquals(R.drawable.pic_wxz, select(grid, 0));

		// share: the chooser for that file through the FileProvider
		d.findViewById(R.id.photo_share).performClick();
		assertFalse(d.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps the send intent, whose stream must be a FileProvider content URI
		// ending in the file's folder and name.
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.lorvotor.doll.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("/myFace2/" + new File(path).getName()));

		// set as wallpaper, after the confirm
		confirm(tap(a, 1), R.id.photo_set, R.drawable.dialog_wallpaper_top);
		assertEquals(Color.RED, WallpaperShadow.bitmap.getPixel(0, 0));

		// delete, after the confirm: the file and its cell go
		confirm(tap(a, 1), R.id.photo_del, R.drawable.dialog_del_top);
		assertFalse(new File(path).exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, grid.getChildCount());

		// edit hands the photo's path back under "Key"
		String left = (String) grid.getAdapter().getItem(0);
		tap(a, 0).findViewById(R.id.photo_edit).performClick();
		// Edit ends the activity with RESULT_OK and the photo's path as the "Key" extra.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(left, shadowOf(a).getResultIntent().getStringExtra("Key"));
	}

	@Test
	public void withNoPhotosTheGridIsHiddenAndTheTextShows() throws Exception {
		photo("only.png", Color.GREEN);
		PhotoActivity a = start();
		// Deleting the only photo empties the folder, and the screen must switch to the text at
		// once, without a restart.
		confirm(tap(a, 0), R.id.photo_del, R.drawable.dialog_del_top);
		assertEquals(View.GONE, a.findViewById(R.id.photo_gridview).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.photo_tv).getVisibility());

		// A fresh start over the now empty folder must show the same state from its first layout.
		PhotoActivity again = start();
		assertEquals(View.GONE, again.findViewById(R.id.photo_gridview).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.photo_tv).getVisibility());
	}

	@Test
	public void aScrolledGridShowsEachCellsOwnPhoto() throws Exception {
		int[] colours = new int[24];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = Color.rgb(i * 8, 255 - i * 8, 100);
			// Each photo gets its own colour (for i = 3, rgb(24, 231, 100)), and their times are
			// one second apart, so p0 is the newest.
			photo("p" + i + ".png", colours[i]).setLastModified(1700000000000L - i * 1000L); // newest first: p0 in cell 0
		}
		PhotoActivity a = start();
		GridView grid = a.findViewById(R.id.photo_gridview);
		settle(); // the first rows' thumbnails are decoded
		// Scrolling recycles cell views, so a thumbnail decoded for a row that scrolled away may
		// finish on a view now showing another row.
		grid.scrollListBy(grid.getHeight()); // down and back up before the next rows' thumbnails arrive
		grid.scrollListBy(-grid.getHeight());
		settle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView image = grid.getChildAt(i).findViewById(R.id.image);
			// Each visible cell must show the colour of its own position,
			// getFirstVisiblePosition() + i, so a late thumbnail meant for another position fails
			// here.
			assertEquals(colours[grid.getFirstVisiblePosition() + i], ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	/**
	 * Waits about a second in all (50 rounds of 20 ms) for background decoding, idling the main
	 * looper each round so the posted bitmaps are set.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
