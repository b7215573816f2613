/*
 * Robolectric tests that drive MengActivity2, the scene screen, through its tabs, arc menu and
 * touch handling, and that check the result by reading pixels of the composed scene bitmap and the
 * static layer list the activity keeps. setUp prepares what the launcher would have left behind:
 * permissions, a short fake media length for the background music, an empty myFace folder and
 * config1.txt's placements in AssetUtils. Each test calls open(), which stores the
 * ActivityController so that recreate tests can reach the new instance. Most steps are followed by
 * idling the main looper, because the activity posts its redraws and page changes instead of doing
 * them inline. The last test builds FaceChangViewAll on its own, without the activity.
 */
package com.lorvotor.doll.ui.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.SET_WALLPAPER;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorvotor.doll.R;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.ui.adapter.PuzzleViewAdapter;
import com.lorvotor.doll.ui.fragment.ImageViewFragment;
import com.lorvotor.doll.ui.view.FaceChangViewAll;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.PropertiesConfig;
import com.lorvotor.doll.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes Bitmap and Canvas really draw, which every pixel assertion here
 * depends on; with the legacy shadows getPixel would not reflect what the scene draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MengActivity2Test {
    // scene/s01.png, config2.json's default background: sky above y 400, ground below
    private static final int SKY = Color.rgb(180, 220, 255), GROUND = Color.rgb(120, 200, 120);
    private static final int TOY = Color.rgb(230, 60, 60);     // toys/t01.png, placed at 60,430 (120x120)

    private Application app;
    private String faces;
    /**
     * Set by open() and reused by the recreate tests, whose new activity instance is only
     * reachable through controller.get().
     */
    private ActivityController<MengActivity2> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the lifecycle-process initializer under its authority so the process lifecycle
        // owner is set up as it would be in an app launch.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorvotor.doll.lifecycle-process");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, SET_WALLPAPER);
        // Every data source is reported as 1000 ms long with no preparation delay, so bgMp3 can
        // prepare and start synchronously and arcMenu can assert isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // what the launcher did when the app started: the myFace folder and config1.txt's layer placements
        faces = Utils.getFilesDirPath(app) + "/myFace";
        new File(faces).mkdirs();
        // MengActivity2 places pieces by these placements, so the positions tested below, such as
        // a face landing on sencePos 8, come from config1.txt.
        AssetUtils.setImgInfoMap(new AssetUtils(app, null).getArrayMapFromAssets(app, "config1.txt"));
    }

    @Test
    public void savedFacesTab() throws Exception {
        // The timestamps go into the file names; the later one must be listed first.
        String older = saveFace(1700000000000L), newer = saveFace(1700000500000L);
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        PuzzleViewAdapter people = adapter(a, 0);
        // Cell 0 is always the way back to the editor, then saved faces newest first.
        assertEquals(Arrays.asList("icon/add_ps.png", newer, older), icons(people));

        // Cell 1 is the newer face; tapping it appends it to the scene as the top layer.
        tapCell(grid(a, 0), 1);
        PeopleInfo added = last(layers());
        assertEquals(newer, added.Filename);
        assertEquals(8, added.sencePos);
        // saveFace paints a green square over 200..400, so the scene's centre point shows it once
        // the face is drawn.
        assertEquals(Color.GREEN, pixel(a, 300, 300));

        // Deleting removes both the file on disk and the cell, leaving the adapter one shorter.
        cell(grid(a, 0), 2).findViewById(R.id.img_del).performClick();
        assertFalse(new File(older).exists());
        assertEquals(Arrays.asList("icon/add_ps.png", newer), icons(people));

        cell(grid(a, 0), 1).findViewById(R.id.img_edit).performClick();
        ShadowLooper.idleMainLooper();
        // Edit starts exactly one activity, the editor, with the face's path as "Key" and fromMain
        // set, and finishes this screen.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(MengActivity1.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer, edit.getStringExtra("Key"));
        assertTrue(edit.getBooleanExtra("fromMain", false));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        // The editor built from that intent loads the layers saveFace wrote under the path, so its
        // static list holds the face and hair pieces in order.
        Robolectric.buildActivity(MengActivity1.class, edit).setup();
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals(Arrays.asList("face/f01.png", "hair/h02_f0.png"), files(staticList(MengActivity1.class)));

        MengActivity2 b = open(new Intent(app, MengActivity2.class));
        // The add cell also leads to the editor and finishes the scene.
        tapCell(grid(b, 0), 0);
        assertEquals(MengActivity1.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void piecesColoursDragAndDelete() throws Exception {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        // A fresh scene starts with config2.json's background and its one default toy.
        assertEquals(Arrays.asList("scene/s01.png", "toys/t01.png"), files(layers()));
        assertEquals(TOY, pixel(a, 120, 490));

        tab(a, 2);
        // The toy tab starts straight with pieces, unlike tabs that lead with a clearing cell.
        assertEquals(Arrays.asList("toys/t01.png", "toys/t02.png", "toys/t03.png"), icons(adapter(a, 2))); // no clear cell
        tapCell(grid(a, 2), 1);
        // Choosing t02 adds two layers, the toy and its "s" companion, after the existing ones.
        assertEquals(Arrays.asList("scene/s01.png", "toys/t01.png", "toys/t02.png", "toys/t02s.png"), files(layers()));

        tab(a, 3);
        // Colour cell 2 applies 220,40,40 to every layer on sencePos 14 and 15, the toy positions.
        tapCell(grid(a, 3), 2);
        for (PeopleInfo p : layers())
            if (p.sencePos == 14 || p.sencePos == 15) assertEquals(Arrays.asList(220, 40, 40), p.getColorTo());
        // toys are in config2.json's listFairbChangeHsb: the colour tints them through the hue shader (a plain shift gives 220,40,40)
        int tinted = pixel(a, 120, 490);
        // The hue shader turns the toy's 230,60,60 into about 175,4 rather than the plain
        // 220,40,40; the delta of 3 absorbs rounding.
        assertEquals(175, Color.red(tinted), 3);
        assertEquals(4, Color.green(tinted), 3);
        // Cell 1 clears the colour: getColorTo goes back to null and the untinted red returns.
        tapCell(grid(a, 3), 1);
        assertNull(layers().get(1).getColorTo());
        assertEquals(TOY, pixel(a, 120, 490));

        tab(a, 2);
        View del = a.findViewById(R.id.del_state);
        // Pressing on the toy picks it and shows the delete strip for the length of the drag.
        touch(a, MotionEvent.ACTION_DOWN, 120, 490);
        assertEquals(View.VISIBLE, del.getVisibility());
        touch(a, MotionEvent.ACTION_MOVE, 320, 340);
        touch(a, MotionEvent.ACTION_UP, 320, 340);
        assertEquals(View.GONE, del.getVisibility());
        // Dropped at 320,340 the toy now covers a sky point, and the ground shows where it used to
        // be.
        assertEquals(TOY, pixel(a, 320, 340));
        assertEquals(GROUND, pixel(a, 120, 490));

        // The delete strip's own window position is used, since the drop must land on it and not
        // on a scene point.
        int[] at = new int[2];
        del.getLocationInWindow(at);
        touch(a, MotionEvent.ACTION_DOWN, 320, 340);
        MotionEvent drop = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + del.getWidth() / 2f, at[1] + del.getHeight() / 2f, 0);
        a.dispatchTouchEvent(drop);
        drop.setAction(MotionEvent.ACTION_UP);
        a.dispatchTouchEvent(drop);
        // A drop on the strip removes the toy, so the sky appears again under where it was.
        ShadowLooper.idleMainLooper();
        assertEquals(SKY, pixel(a, 320, 340));
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void arcMenu() throws Exception {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        arcItem(a, 0);
        // The wallpaper is set from a timer thread that posts the toast, so the loop sleeps and
        // drains the looper for up to about 5 seconds until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) { // set on a timer thread, then posted
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The wallpaper bitmap is the composed scene, whose top-left corner is sky.
        assertEquals(SKY, WallpaperShadow.bitmap.getPixel(5, 5));
        assertEquals(a.getString(R.string.setWallpaper), ShadowToast.getTextOfLatestToast());

        // The FileProvider must be registered before sharing so the content Uri can be read back
        // below.
        Robolectric.setupContentProvider(FileProvider.class);
        arcItem(a, 1);
        // Share goes through a chooser wrapping ACTION_SEND whose stream Uri is served by the
        // app's file provider.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lorvotor.doll.fileprovider", "content://" + uri.getAuthority());
        // Reading the shared file back through the resolver proves it holds the scene, sky in its
        // corner.
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertEquals(SKY, BitmapFactory.decodeStream(in).getPixel(5, 5));
        }

        arcItem(a, 2);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // The gallery insert happens on another thread, so the loop waits up to about 5 seconds
        // for the first insert statement.
        for (int i = 0; i < 500 && resolver.getInsertStatements().isEmpty(); i++) Thread.sleep(10);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tab(a, 2);
        // A toy is added first so the reset has something to undo.
        tapCell(grid(a, 2), 1);
        arcItem(a, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.save).performClick();
        // After confirming, the reset goes back to the two default layers; 400 ms lets its delayed
        // work run.
        ShadowLooper.idleMainLooper(400, MILLISECONDS);
        assertEquals(Arrays.asList("scene/s01.png", "toys/t01.png"), files(layers()));

        // bgMp3 is private, so it is read by reflection to check the music state directly.
        MediaPlayer player = (MediaPlayer) field(MengActivity2.class, "bgMp3").get(a);
        assertTrue(player.isPlaying());
        // Item 4 toggles both the bgIsSong preference and the player; pressing it twice returns to
        // playing.
        arcItem(a, 4);
        assertFalse(app.getSharedPreferences((String) null, 0).getBoolean("bgIsSong", true));
        assertFalse(player.isPlaying());
        arcItem(a, 4);
        assertTrue(app.getSharedPreferences((String) null, 0).getBoolean("bgIsSong", false));
        assertTrue(player.isPlaying());

        // The view with id 1003 carries the word "Back" in the next test; here it opens the editor
        // and finishes the scene.
        a.findViewById(1003).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MengActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void topButtonsTabsAndArcItemsCarryTheirWords() {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        // The expected words are those the test expects over the top buttons and over the tab with
        // id 3003.
        assertEquals("Shop", MainActivityTest.wordOver(a.findViewById(1001)));
        assertEquals("Reset", MainActivityTest.wordOver(a.findViewById(1002)));
        assertEquals("Back", MainActivityTest.wordOver(a.findViewById(1003)));
        assertEquals("toy colour", MainActivityTest.wordOver(a.findViewById(3003))); // config2.json's title of the tab

        ViewGroup arc = arcMenu(a);
        // The hub is the arc menu's last child; child 2 is the save item.
        View hub = arc.getChildAt(arc.getChildCount() - 1), save = arc.getChildAt(2);
        hub.performClick();
        ShadowLooper.idleMainLooper();
        Rect item = new Rect(save.getLeft(), save.getTop(), save.getRight(), save.getBottom());
        // While the menu is open, black pixels inside the save item's box show its label is drawn.
        assertTrue(blackPixels(arc, item) > 0); // "Save" written over the item
        hub.performClick();
        ShadowLooper.idleMainLooper();
        // Closed again, no black pixel is left anywhere in the menu.
        assertEquals(0, blackPixels(arc, new Rect(0, 0, arc.getWidth(), arc.getHeight()))); // closed: no word
    }

    /**
     * Draws the view into an offscreen bitmap of its own size and counts exact black pixels in the
     * rectangle, which must lie inside the view's bounds.
     */
    private static int blackPixels(View v, Rect in) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = in.left; x < in.right; x++)
            for (int y = in.top; y < in.bottom; y++)
                if (b.getPixel(x, y) == Color.BLACK) n++;
        return n;
    }

    // ---- rules ----

    @Test
    public void arcMenuOpensFromTheCornerHubAlongTheArcAndClosesOnAnItem() {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        ViewGroup arc = arcMenu(a);
        View hub = arc.getChildAt(arc.getChildCount() - 1);
        int[] h = centre(hub);
        View face = faceView(a);
        // The hub sits in the top-right quarter of the scene view.
        assertTrue(h[0] > face.getWidth() * 3 / 4 && h[1] < face.getHeight() / 4);
        for (int i = 0; i < 5; i++) assertEquals(View.INVISIBLE, arc.getChildAt(i).getVisibility());

        // A tap at the hub's centre goes through the activity's touch dispatch, not performClick,
        // to test hit testing.
        tap(a, h[0], h[1]);
        int[] first = centre(arc.getChildAt(0)), lastItem = centre(arc.getChildAt(4));
        // The first item opens level with the hub on its left and the last directly below it, so
        // the five items span a quarter circle.
        assertTrue(first[0] < h[0] && Math.abs(first[1] - h[1]) <= 1);
        assertTrue(lastItem[1] > h[1] && Math.abs(lastItem[0] - h[0]) <= 1);
        for (int i = 0; i < 5; i++) {
            int[] c = centre(arc.getChildAt(i));
            assertEquals(View.VISIBLE, arc.getChildAt(i).getVisibility());
            // Every item lies at the same distance from the hub within 2 pixels, and none leaves
            // the scene view.
            assertEquals(Math.hypot(first[0] - h[0], first[1] - h[1]), Math.hypot(c[0] - h[0], c[1] - h[1]), 2);
            assertTrue(c[0] > 0 && c[1] < face.getHeight());
        }

        // Tapping the last item runs it (music off) and closes the menu again.
        tap(a, lastItem[0], lastItem[1]);
        assertFalse(app.getSharedPreferences((String) null, 0).getBoolean("bgIsSong", true));
        for (int i = 0; i < 5; i++) assertEquals(View.INVISIBLE, arc.getChildAt(i).getVisibility());
    }

    @Test
    public void aTouchPicksOnlyAnOpaquePixelOfTheOpenTabsPiece() {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        View del = a.findViewById(R.id.del_state);
        // people tab open: the toy (tab 2) is not picked
        touch(a, MotionEvent.ACTION_DOWN, 120, 490);
        assertEquals(View.GONE, del.getVisibility());
        tab(a, 2);
        // inside the toy's box but on its transparent corner
        touch(a, MotionEvent.ACTION_DOWN, 62, 432);
        touch(a, MotionEvent.ACTION_MOVE, 300, 300);
        touch(a, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(View.GONE, del.getVisibility());
        assertEquals(TOY, pixel(a, 120, 490));
    }

    @Test
    public void aRecreatedSceneBringsBackItsLayersAndColours() throws Exception {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        tab(a, 2);
        tapCell(grid(a, 2), 1);
        tab(a, 3);
        tapCell(grid(a, 3), 2);
        int tinted = pixel(a, 120, 490);
        // recreate destroys and rebuilds the activity; 800 ms lets the rebuilt scene finish its
        // posted work.
        controller.recreate();
        ShadowLooper.idleMainLooper(800, MILLISECONDS);
        assertEquals(Arrays.asList("scene/s01.png", "toys/t01.png", "toys/t02.png", "toys/t02s.png"), files(layers()));
        // The same layers and the same tinted pixel show that both layers and colours come back.
        assertEquals(tinted, pixel(controller.get(), 120, 490));
        tab(controller.get(), 2); // the tab pages are built anew, with their pieces
        // The new toy tab page lists as many pieces as the old one did.
        assertEquals(adapter(a, 2).getCount(), grid(controller.get(), 2).getAdapter().getCount());
    }

    @Test
    public void savedFacesAreListedByTheirTimeNotTheirNamesLength() throws Exception {
        // The names differ in length: as strings "photo1000", "photo20000", "photo999" would sort
        // 999, 20000, 1000 descending, but the expected order follows the numbers, 20000, 1000,
        // 999.
        String old = saveFace(999L), mid = saveFace(1000L), nu = saveFace(20000L);
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        assertEquals(Arrays.asList("icon/add_ps.png", nu, mid, old), icons(adapter(a, 0)));
    }

    @Test
    public void withoutSavedFacesThePeopleTabHoldsOnlyTheWayBackToTheEditor() {
        // The folder is still empty here, so delete removes it and the activity finds no myFace
        // folder at all.
        new File(faces).delete();
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        assertEquals(Arrays.asList("icon/add_ps.png"), icons(adapter(a, 0)));
    }

    // ---- helpers ----

    private MengActivity2 open(Intent intent) {
        // the window gets the focus once shown (MengActivity2 then finds where the delete strip is)
        controller = Robolectric.buildActivity(MengActivity2.class, intent).setup().windowFocusChanged(true);
        // 200 ms lets the delayed posts from start-up and window focus run before the test reads
        // anything.
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        return controller.get();
    }

    /** As the editor's Save: the face PNG under myFace and its layers in PropertiesConfig, keyed by its path. */
    private String saveFace(long time) throws Exception {
        // The picture is 600x600 like the scene, transparent except a green square from 200 to
        // 400.
        String path = faces + "/photo" + time + ".jpg";
        Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        new Canvas(b).drawRect(200, 200, 400, 400, p);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PeopleInfo> layers = new ArrayList<>();
        layers.add(new PeopleInfo(3, Arrays.asList(255, 220, 185), 1, "face/f01.png"));
        layers.add(new PeopleInfo(5, Arrays.asList(120, 70, 30), 3, "hair/h02_f0.png"));
        // The layers are stored under the file's path, which is the key the editor later gets as
        // "Key".
        PropertiesConfig.getInstance(app).write(path, layers);
        return path;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static List<PeopleInfo> staticList(Class<?> c) throws Exception {
        // The field is static, so it is read with a null receiver; both activities keep their
        // layers in a field named "list".
        return (List<PeopleInfo>) field(c, "list").get(null);
    }

    private static List<PeopleInfo> layers() throws Exception {
        return staticList(MengActivity2.class);
    }

    private static PeopleInfo last(List<PeopleInfo> l) {
        return l.get(l.size() - 1);
    }

    private static List<String> files(List<PeopleInfo> l) {
        List<String> r = new ArrayList<>();
        for (PeopleInfo p : l) r.add(p.Filename);
        return r;
    }

    private static List<String> icons(PuzzleViewAdapter adapter) {
        List<String> r = new ArrayList<>();
        // Collects each cell's icon path, which for saved faces is the file path itself.
        for (int i = 0; i < adapter.getCount(); i++) r.add(adapter.getIcon(i));
        return r;
    }

    private static void tab(MengActivity2 a, int index) {
        // Tab views have ids 3000 plus their index; 500 ms lets the page switch finish.
        a.findViewById(3000 + index).performClick();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
    }

    private static ImageViewFragment fragment(MengActivity2 a, int tab) {
        // Pages are matched by their adapter's tab position, not by fragment order; a missing page
        // fails the test at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImageViewFragment && ((ImageViewFragment) f).getAdapter().getTabPos() == tab)
                return (ImageViewFragment) f;
        throw new AssertionError("no page for tab " + tab);
    }

    private static PuzzleViewAdapter adapter(MengActivity2 a, int tab) {
        return fragment(a, tab).getAdapter();
    }

    private static GridView grid(MengActivity2 a, int tab) {
        return (GridView) fragment(a, tab).getView().findViewById(R.id.gridView1);
    }

    private static View cell(GridView g, int position) {
        ShadowLooper.idleMainLooper();
        // A GridView holds only its visible children, so the position is made relative: with first
        // visible 3, position 5 is child 2.
        return g.getChildAt(position - g.getFirstVisiblePosition());
    }

    private static void tapCell(GridView g, int position) {
        // The position doubles as the item id passed to the click listener.
        g.performItemClick(cell(g, position), position, position);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    private static ViewGroup relative(MengActivity2 a) {
        // The scene's layout is the first child of LinearLayout01; its first child's first child
        // is the scene image, and its third child is the arc menu.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.LinearLayout01)).getChildAt(0);
    }

    private static ImageView faceView(MengActivity2 a) {
        return (ImageView) ((ViewGroup) relative(a).getChildAt(0)).getChildAt(0);
    }

    private static ViewGroup arcMenu(MengActivity2 a) {
        return (ViewGroup) relative(a).getChildAt(2);
    }

    /** Opens the arc menu by its hub and taps item i. */
    private static void arcItem(MengActivity2 a, int i) {
        ViewGroup arc = arcMenu(a);
        // The hub opens the menu so that the item click is handled while items are shown.
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        arc.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the view's centre, the same space dispatchTouchEvent uses.
        return new int[]{at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private static void tap(MengActivity2 a, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            a.dispatchTouchEvent(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A touch at a point of the 600x600 scene picture, in window coordinates as the finger gives them. */
    private static void touch(MengActivity2 a, int action, int bx, int by) {
        View face = faceView(a);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        // Scales a point of the 600x600 picture to the view's size and adds its window offset: in
        // a 480-wide view, x 120 becomes 96 plus the view's left edge.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + bx * face.getWidth() / 600f, at[1] + by * face.getHeight() / 600f, 0);
        a.dispatchTouchEvent(e);
        ShadowLooper.idleMainLooper();
    }

    private static int pixel(MengActivity2 a, int x, int y) {
        ShadowLooper.idleMainLooper();
        // Reads the bitmap shown in the scene image, so x and y are picture pixels, not screen
        // pixels.
        return ((BitmapDrawable) faceView(a).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void aDragOrAResetAfterASaveIsSavedAgain() throws Exception {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // Each save adds one insert statement, so after a drag and after a reset the counts must
        // reach 2 and then 3.
        savedToGallery(a, resolver, 1);
        tab(a, 2);
        touch(a, MotionEvent.ACTION_DOWN, 120, 490);
        touch(a, MotionEvent.ACTION_MOVE, 320, 340);
        touch(a, MotionEvent.ACTION_UP, 320, 340);
        savedToGallery(a, resolver, 2);
        arcItem(a, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper(400, MILLISECONDS);
        savedToGallery(a, resolver, 3);
    }

    /** The arc menu's save: the gallery thread's insert, then the saved dialog. */
    private static void savedToGallery(MengActivity2 a, ShadowContentResolver resolver, int inserts) throws Exception {
        arcItem(a, 2);
        // Waits up to about 5 seconds for the gallery thread to reach the expected number of
        // inserts.
        for (int i = 0; i < 500 && resolver.getInsertStatements().size() < inserts; i++) Thread.sleep(10);
        assertEquals(inserts, resolver.getInsertStatements().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void aScrolledPeopleTabKeepsEditAndDeleteOnEachSavedFace() throws Exception {
        // Six saved faces plus the add cell make the people grid taller than its view.
        for (int i = 0; i < 6; i++) saveFace(1700000000000L + i * 1000L);
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        GridView people = grid(a, 0);
        // Scrolling nearly a full height twice pushes the first row off screen so its cells are
        // recycled further down.
        for (int i = 0; i < 2; i++) people.scrollListBy(people.getHeight() - 1); // the first row's cells are reused further down
        assertTrue(people.getFirstVisiblePosition() > 0);
        // Every visible cell, recycled or not, must still show its edit and delete overlay.
        for (int i = 0; i < people.getChildCount(); i++)
            assertEquals(View.VISIBLE, people.getChildAt(i).findViewById(R.id.relativeLayout).getVisibility());
    }

    // ---- the scene's drawing view ----

    @Test
    public void aFaceLeftInTheSceneAfterItsFileWasDeletedIsNotPicked() throws Exception {
        saveFace(1700000000000L);
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        // Adds the face to the scene, then deletes its file while it is still placed.
        tapCell(grid(a, 0), 1);
        cell(grid(a, 0), 1).findViewById(R.id.img_del).performClick();
        controller.recreate(); // the scene comes back from "temp" without the face's picture
        ShadowLooper.idleMainLooper(800, MILLISECONDS);
        // 300,300 lies on the face's green square; nothing may be picked there once its picture is
        // gone.
        touch(controller.get(), MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(View.GONE, controller.get().findViewById(R.id.del_state).getVisibility());
    }

    @Test
    public void pickedWhiteAndBlackTintTheToyThroughTheHueShader() {
        MengActivity2 a = open(new Intent(app, MengActivity2.class));
        tab(a, 3);
        tapCell(grid(a, 3), 0);
        // Colour cell 0 opens a picker dialog; its first child in colorLayout01 is the colour
        // field.
        View picker = ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.colorLayout01)).getChildAt(0);
        for (float y : new float[]{0, picker.getHeight()}) { // the top edge is white, the bottom edge black
            MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, y, 0);
            picker.dispatchTouchEvent(e);
            int tinted = pixel(a, 120, 490);
            if (y == 0) { // white: brightness less a tenth and saturation plus a tenth, at hue 0
                // Through the hue shader white gives about 230*229/255 = 206 red and 60*206/255 =
                // 48 green on the toy.
                assertEquals(230 * 229 / 255, Color.red(tinted), 3);
                assertEquals(60 * 206 / 255, Color.green(tinted), 3);
            } else {
                assertEquals(Color.BLACK, tinted);
            }
        }
    }

    @Test
    public void theSceneViewMovesTheEyeWhiteWithThePupilOpensItWhenThePupilGoesAndKeepsItsAssets() {
        // Positions 9 and 10 are passed first and 14 and 15 last; the two views are built alike
        // except that only v gets a pupil.
        FaceChangViewAll.setInitSencePos(9, 10, new ArrayList<>(), new ArrayList<>(), Arrays.asList(14, 15));
        FaceChangViewAll v = new FaceChangViewAll(app, 480), open = new FaceChangViewAll(app, 480);
        for (FaceChangViewAll f : Arrays.asList(v, open)) {
            f.setBackground("scene/s01.png");
            f.addSenceDraw("toys/t01.png", null, 14, 2, 1);
            f.addSenceDraw("eyes/e01b.png", null, 9, 9, 1); // on the tab numbered as the eye white, as the view wants
        }
        v.addSenceDraw("eyes/p01.png", null, 10, 10, 1);
        // Moving the piece on position 10 by 40,30 and ending the move there.
        v.setLcationMove(10, 10, 40, 30);
        v.setLcationEnd(10, 10, 40, 30);
        ArrayList<PeopleInfo> moved = new ArrayList<>(Arrays.asList(new PeopleInfo(14, null, 2, ""), new PeopleInfo(9, null, 9, "")));
        // The eye white on 9 follows the pupil by 40 while the toy on 14 stays at 0.
        v.getMoveInfo(moved);
        assertEquals(0, moved.get(0).movedX, 0);
        assertEquals(40, moved.get(1).movedX, 0);

        // Idles long enough for the blink to happen before the pupil is removed.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS); // the eye blinks shut
        v.deleteSence(10, 10);
        // The copy is a separate bitmap, so later drawing in either view cannot change what is
        // compared.
        Bitmap eyes = open.getNoBgBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // With the pupil gone, v must match the view that never had one.
        assertTrue(v.getNoBgBitmap().sameAs(eyes));

        // An eye white the assets lack does not stop the next toy from being drawn, so the picture
        // changes.
        v.addSenceDraw("eyes/e03b.png", null, 9, 9, 2); // an eye white the assets lack
        v.addSenceDraw("toys/t02.png", null, 14, 2, 2);
        assertFalse(v.getNoBgBitmap().sameAs(eyes));
    }
}
