/*
 * Robolectric tests that start MainActivity under different permission and preference states. They
 * check what it shows, where its buttons lead, how the app-open ad behaves across a trip to the
 * background, and how AdaptScreenUtils maps the 480x800 design. Each test goes through start(),
 * which keeps the controller so that tearDown can pause, stop and destroy it. Preference values
 * are written before start(), so the activity reads them while it is created.
 */
package com.lorvotor.doll.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lorvotor.doll.AppOpenManager;
import com.lorvotor.doll.R;
import com.lorvotor.doll.data.ImageInfo;
import com.lorvotor.doll.utils.AdaptScreenUtils;
import com.lorvotor.doll.utils.AssetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher and the app-open ad, each from MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The two permissions the launcher asks for, in the order the tests' result arrays follow.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	private Application app;
	private SharedPreferences sp;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registers the androidx provider that starts ProcessLifecycleOwner, as the manifest would
		// on a device, so foreground and background changes get reported.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorvotor.doll.lifecycle-process");
		// Opens the preferences under a null name. The Coins and bgIsSong values written here are
		// the ones the launcher shows, so this is the file the app reads.
		sp = app.getSharedPreferences((String) null, 0);
		AssetUtils.setImgInfoMap(new HashMap<String, ImageInfo>()); // a static: the previous test's placements
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Destroys the activity so the next test's launcher and its listeners start from
			// nothing.
			controller.pause().stop().destroy();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ProcessLifecycleOwner reports the stop
	}

	/**
	 * Permissions must be granted before setup, because the launcher checks them while it is
	 * created. With grant false it requests them instead.
	 */
	private MainActivity start(boolean grant) {
		if (grant) {
			shadowOf(app).grantPermissions(PERMISSIONS);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs whatever the activity posted to the main looper during creation, before the test
		// looks at it.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static int resId(View image) {
		// Reads which resource the ImageView's drawable was made from, so images are compared by
		// id and not by pixels.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The digits the coin row shows; -1 for the point. */
	private static List<Integer> digits(ViewGroup row) {
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Relies on num_0 to num_9 being consecutive ids. The offset is the digit, and
			// anything outside 0..9, such as the point image, becomes -1.
			int d = resId(row.getChildAt(i)) - R.mipmap.num_0;
			shown.add(d >= 0 && d <= 9 ? d : -1);
		}
		return shown;
	}

	@Test
	public void launcherShowsCoinsAndSoundAndLoadsPlacements() throws Exception {
		sp.edit().putFloat("Coins", 12.5f).putBoolean("bgIsSong", false).commit();
		MainActivity a = start(true);

		// 12.5 coins are shown as the images 1, 2, point, 5.
		assertEquals(Arrays.asList(1, 2, -1, 5), digits((ViewGroup) a.findViewById(R.id.score_layout)));
		// bgIsSong false shows the muted sound image.
		assertEquals(R.mipmap.main_act_sound_un, resId(a.findViewById(R.id.sound)));
		// The first line of config1.txt, split as path,x,y,w,h, must match what the launcher put
		// in the placement map. This proves the launcher loaded the file once permissions were
		// granted.
		String[] first = AssetUtils.getStringFromAssets(app, "config1.txt").trim().split("\n")[0].trim().split(",");
		ImageInfo placed = AssetUtils.getImgInfo(first[0]);
		assertEquals(first[1] + "," + first[2] + "," + first[3] + "," + first[4],
				placed.x + "," + placed.y + "," + placed.w + "," + placed.h);
		// a piece the placements lack (a picked background, a saved face) fills the 600x600 face from 0,0
		ImageInfo other = AssetUtils.getImgInfo("/sdcard/bg/picked.jpg");
		assertEquals("0,0,600,600", other.x + "," + other.y + "," + other.w + "," + other.h);
	}

	/** The word a person reads on a button: the text of a shown TextView over the button's centre. */
	static String wordOver(View button) {
		int[] at = new int[2];
		button.getLocationInWindow(at);
		int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
		ArrayDeque<View> views = new ArrayDeque<>();
		// Walks the whole window from the root with a stack. Children are pushed in order, so the
		// last one, drawn on top, is popped first.
		views.push(button.getRootView());
		while (!views.isEmpty()) {
			View v = views.pop();
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				views.push(((ViewGroup) v).getChildAt(i));
			}
			// The array is reused here, since x and y were already taken from it.
			v.getLocationInWindow(at);
			// Only a visible TextView whose window rectangle contains the button's centre counts.
			if (v instanceof TextView && v.isShown() && new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()).contains(x, y)) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void launcherButtonsCarryTheirWords() {
		MainActivity a = start(true);
		assertEquals("Create", wordOver(a.findViewById(R.id.create)));
		assertEquals("Sound", wordOver(a.findViewById(R.id.sound)));
		assertEquals("Store", wordOver(a.findViewById(R.id.key)));
	}

	@Test
	public void deniedPermissionShowsTipsAndCancelClosesLauncher() {
		MainActivity a = start(false);
		// Without the permissions, the launcher requests them with request code 1.
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		// Answers the request as a user who denied both.
		a.onRequestPermissionsResult(1, PERMISSIONS,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		// Nothing was placed: setUp emptied the map, and the denied launcher did not fill it.
		assertTrue(AssetUtils.getImgInfos().isEmpty());
		// The tips dialog's negative button finishes the launcher.
		tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tipsOkOpensTheAppSettings() {
		MainActivity a = start(false);
		// One denied permission out of two is enough to show the tips.
		a.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings page is opened on this package's details.
		assertEquals("package:com.lorvotor.doll", settings.getDataString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void soundTogglesAndKeyOpensTheStore() {
		MainActivity a = start(true);
		ImageView sound = a.findViewById(R.id.sound);
		// With no saved preference, the sound starts on.
		assertEquals(R.mipmap.main_act_sound, resId(sound));

		// Each tap flips bgIsSong in the preferences and swaps the image to match.
		sound.performClick();
		assertFalse(sp.getBoolean("bgIsSong", true));
		assertEquals(R.mipmap.main_act_sound_un, resId(sound));
		sound.performClick();
		assertTrue(sp.getBoolean("bgIsSong", false));
		assertEquals(R.mipmap.main_act_sound, resId(sound));

		a.findViewById(R.id.key).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The key button opens the store page for the app's package.
		assertEquals("market://details?id=com.lorvotor.doll", store.getDataString());
	}

	@Test
	public void createShowsTheInterstitialThenOpensTheFaceEditor() {
		MainActivity a = start(true);
		a.findViewById(R.id.create).performClick();
		// Create shows the interstitial first instead of starting the editor.
		assertNull(shadowOf(app).getNextStartedActivity()); // the ad is on screen

		ShadowLooper.idleMainLooper(); // the ad opens and closes
		Intent editor = shadowOf(app).getNextStartedActivity();
		// Once the ad closes, the editor starts, and its key extra marks the start as a new face.
		assertEquals(MengActivity1.class.getName(), editor.getComponent().getClassName());
		assertEquals("create", editor.getStringExtra("key"));
	}

	@Test
	public void appOpenAdShowsOnceWhenTheAppComesBack() {
		start(true);
		AppOpenManager manager = appOpenManager();
		AppOpenAd loaded = manager.appOpenAd;
		assertNotNull(loaded); // the first start only loads it
		// showTime stays 0 until an ad is actually shown.
		assertEquals(0, manager.showTime);

		toBackgroundAndBack();
		// Coming back from the background shows the ad and stamps showTime.
		assertTrue(manager.showTime > 0);
		assertFalse(AppOpenManager.isShowingAd);
		AppOpenAd next = manager.appOpenAd;
		assertNotNull(next);
		assertNotSame(loaded, next); // shown, dismissed, and the next one loaded

		long shown = manager.showTime;
		toBackgroundAndBack(); // within 15 minutes: not again
		// An unchanged showTime and the same loaded ad prove it was not shown a second time.
		assertEquals(shown, manager.showTime);
		assertSame(next, manager.appOpenAd);
	}

	private void toBackgroundAndBack() {
		// Stopping the only activity and then idling a second lets ProcessLifecycleOwner's delayed
		// stop report the app as backgrounded before it returns.
		controller.pause().stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	/** The AppOpenManager that BaseApplication made: it registered itself with the application. */
	private AppOpenManager appOpenManager() {
		// Reads Application's private list of lifecycle callbacks by reflection to find the
		// manager instance.
		List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
		for (Object c : callbacks) {
			if (c instanceof AppOpenManager) {
				return (AppOpenManager) c;
			}
		}
		// Fails the test when no registered callback is an AppOpenManager.
		throw new AssertionError("no AppOpenManager");
	}

	@Test
	public void editorLayoutScalesFromThe480x800Design() {
		AdaptScreenUtils ads = new AdaptScreenUtils(app);
		int w = ads.getW();
		int h = ads.getH();
		RelativeLayout parent = new RelativeLayout(app);
		View byScreen = new View(app);
		View byWidth = new View(app);
		// 240x400 at 120,200 in design units is half the screen, placed a quarter across and a
		// quarter down.
		ads.addView(byScreen, new int[] {240, 400, 120, 200}, parent);
		// addViewWidth scales all four values by width, so a 56x56 design square stays square.
		ads.addViewWidth(byWidth, new int[] {56, 56, 414, 420}, parent);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) byScreen.getLayoutParams();
		// Integer division makes these exact: 240 * w / 480 equals w / 2 for any w, and 120 * w /
		// 480 equals w / 4.
		assertEquals(Arrays.asList(w / 2, h / 2, w / 4, h / 4), Arrays.asList(p.width, p.height, p.leftMargin, p.topMargin));
		RelativeLayout.LayoutParams q = (RelativeLayout.LayoutParams) byWidth.getLayoutParams();
		// For w = 720, 56 becomes 84 on both sides.
		assertEquals(Arrays.asList(56 * w / 480, 56 * w / 480, 414 * w / 480, 420 * w / 480),
				Arrays.asList(q.width, q.height, q.leftMargin, q.topMargin));
	}
}
