/*
 * Robolectric tests of the face editor, driven the way a user would drive it. Each test opens the
 * launcher once, taps Create, and starts MengActivity1 with the intent the launcher sent. Helpers
 * find views by walking the editor's layout and its ViewPager pages, tap grid cells, touch the
 * face view, and snapshot the face bitmap so that steps are compared pixel for pixel. Other tests
 * exercise FaceChangView and LotteryActivity directly. Every opened activity is recorded and
 * closed newest first after the test, and the lottery's static Random is reset.
 */
package com.lorvotor.doll.ui.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorvotor.doll.R;
import com.lorvotor.doll.bean.UnLock1DataSupport;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.event.ItemSelectEvent;
import com.lorvotor.doll.ui.dialog.Dia_UnLock_ADS;
import com.lorvotor.doll.ui.dialog.Dia_UnLock_Select;
import com.lorvotor.doll.ui.dialog.Dia_col;
import com.lorvotor.doll.ui.dialog.Dia_save;
import com.lorvotor.doll.ui.view.ColorPickerView;
import com.lorvotor.doll.ui.view.FaceChangView;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.PropertiesConfig;
import com.lorvotor.doll.utils.Utils;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The face editor (MengActivity1) opened from the launcher's Create, as the app does.
 * Tabs of assets/xml/config1.json: 0 background, 1 face, 2 eyes, 3 hair, 4 hair colour, 5 accessories
 * (delete allowed; its third piece is locked). Top buttons: 1001 shop, 1002 random, 1003 next; tab icons 3000 + tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MengActivity1Test {
	private Application app;
	private SharedPreferences sp;
	private ActivityController<MainActivity> main;
	private ActivityController<MengActivity1> editor;
	/**
	 * The Create intent caught from the launcher, reused when a test opens the editor a second
	 * time.
	 */
	private Intent create;
	/**
	 * Every controller that open() made, so tearDown can close them in reverse.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorvotor.doll.lifecycle-process");
		// Granted up front so the launcher skips its permission tips and loads the placements.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// Every media source reports a 1000 ms duration and no preparation delay, so the app's
		// sounds can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		sp = app.getSharedPreferences((String) null, 0);
	}

	@After
	public void tearDown() {
		// Closing the newest first follows the back stack: the editor goes before the launcher.
		Collections.reverse(opened);
		for (ActivityController<?> c : opened) {
			// Skips the controllers a test already closed.
			if (!c.get().isDestroyed()) {
				c.close();
			}
		}
		// Undoes the fixed-result Random that one test puts in the static field.
		LotteryActivity.random = new Random();
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start, resume and visible. The looper is
		// then idled for any posted work.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The launcher's Create (the first time), then the editor started by the intent it sends, past its 150 ms start. */
	private MengActivity1 openEditor() {
		// The launcher is built only once per test, so a second openEditor skips Create and reuses
		// its intent.
		if (main == null) {
			main = open(MainActivity.class, new Intent(app, MainActivity.class));
			main.get().findViewById(R.id.create).performClick();
			ShadowLooper.idleMainLooper();
			create = shadowOf(main.get()).getNextStartedActivity();
			assertEquals("create", create.getStringExtra("key"));
			// Stopped as it would be behind the editor. The shop test restarts it later to read
			// the coins.
			main.pause().stop();
		}
		editor = open(MengActivity1.class, create);
		// Advances the clock 200 ms so the delayed start has run.
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		return editor.get();
	}

	private static Bitmap face(MengActivity1 a) {
		// The face ImageView is the first child, three levels down, of LinearLayout01 in the
		// editor's layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(R.id.LinearLayout01)).getChildAt(0);
		ImageView faceView = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// A copy, so a later redraw of the view's bitmap cannot change a snapshot kept for
		// comparison.
		return ((BitmapDrawable) faceView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	private static boolean blank(Bitmap b) {
		// A fresh ARGB_8888 bitmap is fully transparent, so equality means nothing was drawn.
		return b.sameAs(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
	}

	/** Taps the tab's icon; returns the grid of its ViewPager page. */
	private static GridView tab(MengActivity1 a, int pos) {
		// Tab icons have ids of 3000 plus the tab index.
		a.findViewById(3000 + pos).performClick();
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, and
		// that tag finds the tab's page.
		Fragment page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pos);
		return page.getView().findViewById(R.id.gridView1);
	}

	private static void tap(GridView grid, int pos) {
		// The position also serves as the item id.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View v, int action, float x, float y) {
		// Uses 0 for the down and event times and no meta state. The event is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	private static void drag(MengActivity1 a, float dx, float dy) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(R.id.LinearLayout01)).getChildAt(0);
		View faceView = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		// A press at 100,100, one move by dx,dy, and a release at the same spot.
		touch(faceView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(faceView, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(faceView, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	private static List<String> unlocked() {
		List<String> names = new ArrayList<>();
		// The names of the unlocked pieces, newest unlock first.
		for (UnLock1DataSupport u : UnLock1DataSupport.order("unLockTime desc").find(UnLock1DataSupport.class)) {
			names.add(u.getName());
		}
		return names;
	}

	/** The coins the launcher shows, read back from its digit images. */
	private static String shownCoins(MainActivity m) {
		LinearLayout score = m.findViewById(R.id.score_layout);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < score.getChildCount(); i++) {
			int res = shadowOf(((ImageView) score.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// The point image becomes "."; every other image becomes its offset from num_0, read
			// as a digit.
			s.append(res == R.mipmap.num_point ? "." : String.valueOf(res - R.mipmap.num_0));
		}
		return s.toString();
	}

	@Test
	public void piecesAreDrawnReplacedRemovedAndDragged() {
		MengActivity1 a = openEditor();
		// The default face is drawn as soon as the editor starts.
		Bitmap def = face(a);
		assertFalse(blank(def));

		GridView faces = tab(a, 1);
		// Cell 1 of the face tab replaces the default face piece.
		tap(faces, 1);
		Bitmap f02 = face(a);
		assertFalse(f02.sameAs(def));
		tap(faces, 1); // the face tab allows no delete: a second tap keeps the piece
		assertTrue(face(a).sameAs(f02));
		tap(faces, 0); // f01 takes f02's place again: back to the default face
		assertTrue(face(a).sameAs(def));

		// Dragging moves the piece, and dragging back by the same amount restores the face pixel
		// for pixel.
		drag(a, 40, 30);
		assertFalse(face(a).sameAs(def));
		drag(a, -40, -30);
		assertTrue(face(a).sameAs(def));

		GridView acc = tab(a, 5);
		// An accessory adds a piece over the face.
		tap(acc, 0);
		assertFalse(face(a).sameAs(def));
		tap(acc, 0); // a second tap removes it
		assertTrue(face(a).sameAs(def));
		tap(acc, 1);
		assertFalse(face(a).sameAs(def));
		tap(acc, acc.getAdapter().getCount() - 1); // the clear cell
		assertTrue(face(a).sameAs(def));
	}

	@Test
	public void colourCellAndPickerRecolourAndBackRestores() {
		MengActivity1 a = openEditor();
		Bitmap def = face(a);
		GridView colours = tab(a, 4);
		// A colour cell recolours the face at once.
		tap(colours, 2);
		Bitmap red = face(a);
		assertFalse(red.sameAs(def));

		// Cell 0 opens the colour picker dialog instead.
		tap(colours, 0);
		Dia_col dialog = (Dia_col) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ColorPickerView picker = (ColorPickerView) ((LinearLayout) dialog.findViewById(R.id.colorLayout01)).getChildAt(0);
		// The picker has been laid out, so a touch inside it lands on a colour.
		assertTrue(picker.getWidth() > 0);
		// A press at the centre across and a quarter down picks a colour other than the preset
		// one.
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 4f);
		Bitmap picked = face(a);
		assertFalse(picked.sameAs(red));
		assertFalse(picked.sameAs(def));

		// Back, pressed down and then up, closes the dialog and restores the colour from before
		// the picker.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(face(a).sameAs(red));
	}

	@Test
	public void randomFaceAndLastFaceBackAfterRecreate() throws Exception {
		MengActivity1 a = openEditor();
		// Button 1002 draws a random face.
		a.findViewById(1002).performClick();
		ShadowLooper.idleMainLooper();
		tap(tab(a, 5), 0); // and a piece the default face lacks
		Bitmap last = face(a);

		// The new editor instance must rebuild the last face from storage. The test idles 700 ms
		// for its delayed start.
		editor.recreate();
		ShadowLooper.idleMainLooper(700, MILLISECONDS);
		MengActivity1 b = editor.get();
		assertNotSame(a, b);
		assertTrue(face(b).sameAs(last));
		assertTrue(tab(b, 1).getAdapter().getCount() > 0); // the tabs' pieces are listed again

		List<Integer> tabs = new ArrayList<>();
		// The face kept under "temp" is a list of PeopleInfo, one per piece.
		for (Object p : (List<?>) PropertiesConfig.getInstance(app).read("temp")) {
			tabs.add(((PeopleInfo) p).tabPos);
		}
		Collections.sort(tabs);
		assertEquals(Arrays.asList(1, 2, 2, 3, 5), tabs); // face, eye and pupil, hair: one piece a tab
	}

	@Test
	public void pickedBackgroundIsCopiedListedShownAndDeletedByLongPress() throws Exception {
		// The picture is written where the image picker lists pictures.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A 40x40 image of one colour, so any pixel of the copy or of the background can be
		// compared.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "beach.png"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MengActivity1 a = openEditor();
		GridView bgs = tab(a, 0);
		int cells = bgs.getAdapter().getCount();
		// Cell 0 of the background tab starts the image picker for a result.
		tap(bgs, 0);

		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ISListActivity.class.getName(), pick.getComponent().getClassName());
		ISListActivity list = open(ISListActivity.class, pick).get();
		ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		// The picker's image grid is the last child of its content root.
		GridView images = (GridView) root.getChildAt(root.getChildCount() - 1);
		// Picking the only picture finishes the picker with RESULT_OK.
		images.performItemClick(null, 0, 0);
		ShadowActivity picked = shadowOf(list);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		// Hands the picker's result back to the editor, as the system would.
		shadowOf(a).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
		ShadowLooper.idleMainLooper();

		// The picked picture is copied into the app's own background folder.
		File[] copies = new File(Utils.getMyBgPath(a)).listFiles();
		assertEquals(1, copies.length);
		assertTrue(BitmapFactory.decodeFile(copies[0].getPath()).sameAs(photo));
		// The copy is listed as a new cell at index cells, after the asset backgrounds.
		assertEquals(cells + 1, bgs.getAdapter().getCount());
		assertEquals(0xFF3366CC, face(a).getPixel(0, 0)); // behind the face
		tap(bgs, 1);
		// Cell 1 switches to the bg01 asset, and its corner pixel is read from the asset itself.
		assertEquals(BitmapFactory.decodeStream(app.getAssets().open("bg/bg01.png")).getPixel(0, 0), face(a).getPixel(0, 0));
		tap(bgs, cells);
		assertEquals(0xFF3366CC, face(a).getPixel(0, 0));

		editor.recreate();
		ShadowLooper.idleMainLooper(700, MILLISECONDS);
		assertEquals(0xFF3366CC, face(editor.get()).getPixel(0, 0)); // "temp" brings it back
		bgs = tab(editor.get(), 0);
		// A long press on the copy's cell opens a list whose first item deletes it. Both the file
		// and the cell go.
		bgs.getOnItemLongClickListener().onItemLongClick(bgs, bgs.getChildAt(cells), cells, cells);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(copies[0].exists());
		assertEquals(cells, bgs.getAdapter().getCount());
	}

	@Test
	public void coinUnlocksLockedPieceAndItStaysUnlocked() {
		// 1.5 coins is enough for one unlock, which leaves 0.5.
		sp.edit().putFloat("Coins", 1.5f).commit();
		MengActivity1 a = openEditor();
		Bitmap def = face(a);
		GridView acc = tab(a, 5);
		tap(acc, 2);
		// A locked piece is not drawn; the unlock choice opens instead.
		assertTrue(face(a).sameAs(def));
		Dia_UnLock_Select select = (Dia_UnLock_Select) ShadowDialog.getLatestDialog();
		// The key pays with coins.
		select.findViewById(R.id.key).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0.5f, sp.getFloat("Coins", 0), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dia_UnLock_ADS);
		// The unlock is stored under the piece's path.
		assertEquals(Collections.singletonList("acc/a03.png"), unlocked());

		// Closing and reopening the editor shows that the unlock survives in storage.
		editor.close();
		MengActivity1 b = openEditor();
		acc = tab(b, 5);
		// Taken before the tap, so the check below proves that no new unlock dialog opened.
		Dia_UnLock_ADS shown = (Dia_UnLock_ADS) ShadowDialog.getLatestDialog();
		tap(acc, 2);
		assertTrue(ShadowDialog.getLatestDialog() == shown);
		// The piece is now drawn.
		assertFalse(face(b).sameAs(def));
	}

	@Test
	public void withoutCoinKeyRefusesAndWatchedVideoUnlocks() {
		// No coins are stored in this test.
		MengActivity1 a = openEditor();
		GridView acc = tab(a, 5);
		tap(acc, 2);
		((Dia_UnLock_Select) ShadowDialog.getLatestDialog()).findViewById(R.id.key).performClick();
		ShadowLooper.idleMainLooper();
		// With no coins, the key refuses and nothing is unlocked.
		assertTrue(unlocked().isEmpty());

		tap(acc, 2);
		Dia_UnLock_Select select = (Dia_UnLock_Select) ShadowDialog.getLatestDialog();
		// The ads button plays a video first.
		select.findViewById(R.id.ads).performClick();
		assertTrue(unlocked().isEmpty()); // not before the video was watched
		// The video's reward arrives through the looper, and only then is the piece unlocked.
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singletonList("acc/a03.png"), unlocked());
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dia_UnLock_ADS);
	}

	@Test
	public void shopOpensWheelAfterAnHourAndSpinRaisesLauncherCoins() {
		// The last spin time is stored as a float of milliseconds. With it set to now, the shop
		// stays shut.
		sp.edit().putFloat("Coins", 1f).putFloat("preClickTime", System.currentTimeMillis()).commit();
		MengActivity1 a = openEditor();
		a.findViewById(1001).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());

		// Two hours back is past the one-hour wait, so the wheel opens.
		sp.edit().putFloat("preClickTime", System.currentTimeMillis() - 2 * 3600 * 1000f).commit();
		a.findViewById(1001).performClick();
		ShadowLooper.idleMainLooper();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(LotteryActivity.class.getName(), shop.getComponent().getClassName());
		LotteryActivity lottery = open(LotteryActivity.class, shop).get();
		lottery.findViewById(R.id.lottery_start).performClick();
		// A spin pays into the preferences at once.
		float coins = sp.getFloat("Coins", 0);
		float won = coins - 1f;
		// binarySearch needs PRIZES sorted ascending; the message lists them if the check fails.
		assertTrue(Arrays.toString(LotteryActivity.PRIZES), Arrays.binarySearch(LotteryActivity.PRIZES, won) >= 0);
		lottery.onBackPressed();
		assertTrue(lottery.isFinishing());

		a.findViewById(1001).performClick(); // the shop is closed for an hour again
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());

		editor.pause().stop();
		// Restarting the launcher redraws its coin row from the preferences.
		main.restart().resume();
		// The launcher drops a zero fraction: 2.0 coins read "2", and 1.5 reads "1.5".
		String shown = coins == (int) coins ? "" + (int) coins : "" + coins;
		assertEquals(shown, shownCoins(main.get()));
	}

	@Test
	public void nextSavesFaceAndLayersOrCancels() throws Exception {
		MengActivity1 a = openEditor();
		Bitmap def = face(a);
		a.findViewById(1003).performClick();
		((Dia_save) ShadowDialog.getLatestDialog()).findViewById(R.id.save).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 500 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) { // the gallery thread's last step
			Thread.sleep(10);
		}
		// Save writes exactly one picture to myFace, and it equals the shown face.
		File[] saved = new File(Utils.getFilesDirPath(a) + "/myFace").listFiles();
		assertEquals(1, saved.length);
		assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(def));
		// Its layers are stored under the picture's own path: the default face's four pieces.
		List<?> layers = (List<?>) PropertiesConfig.getInstance(app).read(saved[0].getPath());
		assertEquals(4, layers.size());
		// After saving, the editor goes on to MengActivity2 and finishes.
		assertEquals(MengActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		editor.close();
		MengActivity1 b = openEditor();
		b.findViewById(1003).performClick();
		((Dia_save) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
		ShadowLooper.idleMainLooper();
		// Cancel also goes on to MengActivity2 but writes nothing, so the folder still holds one
		// picture.
		assertEquals(MengActivity2.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, new File(Utils.getFilesDirPath(b) + "/myFace").listFiles().length);
	}

	@Test
	public void faceChangViewDrawsBySencePosAndReplacesTheSameSencePos() throws Exception {
		// No launcher runs in this test, so the placements are loaded the way the launcher loads
		// them.
		AssetUtils.setImgInfoMap(new AssetUtils(app, "").getArrayMapFromAssets(app, "config1.txt"));
		FaceChangView one = new FaceChangView(app);
		// The two views add the same pieces in different orders. Equal bitmaps show that drawing
		// follows the third argument, with hair at 5 over face at 3, and not the order of the
		// calls.
		one.addSenceDraw("hair/h01_f0.png", null, 5, 3, 1);
		one.addSenceDraw("face/f01.png", null, 3, 1, 1);
		FaceChangView two = new FaceChangView(app);
		two.addSenceDraw("face/f02.png", null, 3, 1, 1);
		two.addSenceDraw("face/f01.png", null, 3, 1, 2); // replaces f02
		two.addSenceDraw("hair/h01_f0.png", null, 5, 3, 2);
		assertTrue(one.getBitmap().sameAs(two.getBitmap()));
	}

	@Test
	public void lotteryAddsHalvesAndSpinsOnce() {
		sp.edit().putFloat("Coins", 1f).commit();
		// Every draw returns 0, so the spin lands on the first prize.
		LotteryActivity.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		LotteryActivity lottery = open(LotteryActivity.class, new Intent(app, LotteryActivity.class)).get();
		lottery.findViewById(R.id.lottery_start).performClick();
		// A second tap must not spin again: 1 coin plus one 0.5 prize is 1.5.
		lottery.findViewById(R.id.lottery_start).performClick();
		assertEquals(1.5f, sp.getFloat("Coins", 0), 0);
		// Clock values between 2^40 and 2^41 ms keep 24 significant bits in a float, so
		// neighbouring floats there are 2^17 ms apart. 1 << 18 allows for that rounding.
		assertEquals(System.currentTimeMillis(), sp.getFloat("preClickTime", 0), 1 << 18);
		// The result text is the lottery_won string filled with "0.5".
		assertEquals(lottery.getString(R.string.lottery_won, "0.5"),
				((TextView) lottery.findViewById(R.id.lottery_result)).getText().toString());
	}

	@Test
	public void postedSelectEventOpensTheFaceOfItsKey() {
		MengActivity1 a = openEditor();
		Bitmap def = face(a);
		// An accessory makes the face differ from the default.
		tap(tab(a, 5), 0);
		Bitmap last = face(a);
		editor.pause().stop(); // keeps the face as "temp"
		editor.restart().resume();
		// A second tap removes it, which brings back the default face.
		tap(tab(a, 5), 0);
		assertTrue(face(a).sameAs(def));
		// An ItemSelectEvent with the key "temp" makes the editor load the face stored under that
		// key.
		EventBus.getDefault().post(new ItemSelectEvent("temp"));
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		assertTrue(face(a).sameAs(last));
	}

	@Test
	public void faceChangViewMovesTheEyeWhiteWithThePupilAndTintsGreyAndBlackByHue() throws Exception {
		AssetUtils.setImgInfoMap(new AssetUtils(app, "").getArrayMapFromAssets(app, "config1.txt"));
		// Changes FaceChangView's static setup for this test only; the last line sets it again.
		FaceChangView.setInitSencePos(9, 10, Arrays.asList(5), new ArrayList<Integer>(), Arrays.asList(3));
		FaceChangView v = new FaceChangView(app);
		v.addSenceDraw("face/f01.png", null, 3, 1, 1);
		v.addSenceDraw("eyes/p01.png", null, 10, 10, 1); // on the tabs numbered as the pupil and the eye white
		v.addSenceDraw("eyes/e01b.png", null, 9, 9, 1);
		// Moves the pupil by 40,30 and ends the move. The asserts below show that the white
		// follows while the face stays.
		v.setLcationMove(10, 10, 40, 30);
		v.setLcationEnd(10, 10, 40, 30);
		PeopleInfo face = new PeopleInfo(3, null, 1, ""), white = new PeopleInfo(9, null, 9, "");
		// getMoveInfo fills in each PeopleInfo's moved offsets from the view.
		v.getMoveInfo(new ArrayList<>(Arrays.asList(face, white)));
		assertEquals(0, face.movedX, 0); // the face stays
		assertEquals(40, white.movedX, 0);

		// 300,200 falls on the skin of face f01 at its loaded placement.
		int skin = v.getBitmap().getPixel(300, 200);
		// Recolours the face with grey 128,128,128, then reads the same pixel again.
		v.setColors(Arrays.asList(128, 128, 128), null, null, Arrays.asList(3), 3, 1);
		int grey = v.getBitmap().getPixel(300, 200); // hue 0: brightness less a tenth, saturation a tenth
		assertEquals(Color.red(skin) * 102 / 255, Color.red(grey), 2);
		assertEquals(Color.green(skin) * 92 / 255, Color.green(grey), 2);
		v.setColors(Arrays.asList(0, 0, 0), null, null, Arrays.asList(3), 3, 1);
		// A black tint gives pure black.
		assertEquals(Color.BLACK, v.getBitmap().getPixel(300, 200));
		// Sets the static setup again with an empty last list, so the change made at the start
		// does not reach other tests.
		FaceChangView.setInitSencePos(9, 10, Arrays.asList(5), new ArrayList<Integer>(), new ArrayList<Integer>());
	}
}
