/*
 * Runs the doll dress-up editor screen: a face canvas on top, a pager of item and colour tabs
 * below, an arc menu and three top buttons. Each pick in a pager page reaches onItemClick, which
 * draws layers through the shared FaceChangViewAll and records each layer as a PeopleInfo in the
 * static list. That list is the editable state: onStop writes it under "temp", addEditPeople
 * reloads a saved key, and resetBtn or randomBtn rebuild it. initViewPage must read the asset JSON
 * first, because those rebuilds depend on defList, randomList and layoutList. Locked items are
 * unlocked by a rewarded video or a stored coin, and the unlock is stored in the database.
 */
package com.lorvotor.doll.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorvotor.doll.R;
import com.lorvotor.doll.base.BaseActivity;
import com.lorvotor.doll.bean.UnLock2DataSupport;
import com.lorvotor.doll.data.LayoutNode;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.event.ItemSelectEvent;
import com.lorvotor.doll.gson.ConfigImageFromData;
import com.lorvotor.doll.gson.ConfigTabFromData;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.interfaces.MyAdListener;
import com.lorvotor.doll.interfaces.OnSelectColorChange;
import com.lorvotor.doll.listeber.BouncyGestureListener;
import com.lorvotor.doll.ui.adapter.PuzzleViewAdapter;
import com.lorvotor.doll.ui.adapter.ViewPageAdapter;
import com.lorvotor.doll.ui.dialog.Dia_UnLock_ADS;
import com.lorvotor.doll.ui.dialog.Dia_UnLock_Select;
import com.lorvotor.doll.ui.dialog.Dia_col;
import com.lorvotor.doll.ui.dialog.Dia_save;
import com.lorvotor.doll.ui.fragment.ImageViewFragment;
import com.lorvotor.doll.ui.view.FaceChangView;
import com.lorvotor.doll.ui.view.FaceChangViewAll;
import com.lorvotor.doll.ui.view.capricorn.ArcMenu;
import com.lorvotor.doll.utils.AdaptScreenUtils;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.CmecyTools;
import com.lorvotor.doll.utils.DisplayUtil;
import com.lorvotor.doll.utils.FileUtils;
import com.lorvotor.doll.utils.GoogleAdMobleAdsUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.PropertiesConfig;
import com.lorvotor.doll.utils.Utils;
import com.plattysoft.leonids.ParticleSystem;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint ("NewApi")
public class MengActivity2 extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RewardedVideoAdListener, OnSelectColorChange {

    // 页面请求码
    private static final int REQUEST_CODE_AVATAR = 11;
    // Request code for a single camera result. onActivityResult reads it from the "result" extra
    // as one path rather than a list.
    private static final int REQUEST_CODE_CAMERA = 12;
    // Icon value of the first entry on the background tab. When addSences meets it at layer 0, it
    // opens the image picker instead of drawing a background.
    public static final String AddIconString = "my_wp_add1";
    public static final int REQUEST_CODE_EEIT = 13;
    
    // EDITCODE and CROPCODE are checked in a second switch in onActivityResult, separate from the
    // three REQUEST_CODE branches above it, so a request code can match in both places.
    public static final int EDITCODE = 1;
    public static final int CROPCODE = 2;

    private Boolean photoIsEdit = false;//编辑或者随机生成或者推荐为false，true为选择数据库中的图片
    private String photoPath = null;
    // Layer position most recently added or focused. getColorValue uses it to find which entry's
    // colour to report. addSences and moveFocus overwrite it.
    private int posSences = -1;
    // Set by every edit, cleared by saveBtn after writing a file. A second save with no changes in
    // between only shows the dialog and writes nothing.
    private Boolean isEdited = true;

    private String rootPath;//sd卡中的主目录

    private ArrayList<ConfigTabFromData.ItemsBean.DefBean> defList = new ArrayList<>();//默认元素列表
    // Static, so it is shared by every instance of this activity. onDestroy clears it.
    private static ArrayList<PeopleInfo> list = new ArrayList<PeopleInfo>();//编辑列表

    private SoundPool soundPool;
    private int soundId, soundIdDelOne, soundIdDelAll, soundIdUnLocked;

    private SharedPreferences sp;
    private MediaPlayer bgMp3;
    private RelativeLayout faceBG;
    // faceView and face are static as well. onDestroy releases the bitmap and clears the drawing,
    // so a new instance must run initView before using them.
    private static ImageView faceView;
    private static FaceChangViewAll face;
    private AdaptScreenUtils ads;
    private ViewPageAdapter viewPageAdapter;
    private ArcMenu arcMenu;
    private ImageView arcItemView;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    // One LayoutNode per tab, in JSON order. A tab's index here is also its pager position and its
    // icon id offset from IdTabStart.
    private ArrayList<LayoutNode> layoutList = new ArrayList<>();
    private ImageView[] ivs;
    private ViewPager viewPage;
    private HorizontalScrollView horizontalScrollView;
    private GestureDetector mGestureDetector;
    private Boolean isTouchItem = false;
    // Whether the finger was over the delete zone at the last move. The zone colour is changed
    // only when this flips, not on every move event.
    private Boolean isTouchPreStacking = false;
    private ImageView del_state;
    private float startX, startY, endX, endY;
    // Index of the tab whose icon currently shows its pressed "_p" variant. setPageChangState uses
    // it to restore the old icon before it switches.
    private int selectItem = 0;
    private ImageView vPreIcon;
    // Set when a tab icon is tapped, so onPageSelected skips scrollTo once; the strip is already
    // where the user tapped.
    private Boolean isCilikItem = false;
    private Boolean bgIsSong = false;
    private ImageView shop;

    // Bounds of the delete zone, taken in onWindowFocusChanged. The face touch handler tests drag
    // positions against it to decide whether a dropped layer is deleted.
    private RectF rectF = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved bundle, so the base class rebuilds nothing from saved
        // state. onRestoreInstanceState reloads the editor from the "temp" entry instead.
        super.onCreate(null);
        setContentView(R.layout.activity_meng);
        L.e(getClass().toString() + "", "onCreate");
        EventBus.getDefault().register(this);
        // Every saved photo path below is built from this rootPath plus "/myFace".
        rootPath = Utils.getFilesDirPath(getApplicationContext()); //sd卡中的创建文件
        rootPath = rootPath+"/myFace";

        // Allows up to four overlapping sound streams on the music stream. The four clips are
        // loaded once here and played by id all over the class.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 2);
        soundId = soundPool.load(this, R.raw.ding, 1);
        soundIdDelOne = soundPool.load(this, R.raw.del_one, 1);
        soundIdDelAll = soundPool.load(this, R.raw.del_all, 1);
        soundIdUnLocked = soundPool.load(this, R.raw.unlock_ok, 1);

        // Every preference read or write in this class goes through this one sp. The keys
        // bgIsSong, preClickTime and Coins therefore share one store.
        sp = getSharedPreferences((String) null, MODE_PRIVATE);
        bgIsSong = sp.getBoolean("bgIsSong", true);
        bgMp3 = MediaPlayer.create(this, R.raw.gmbg);
        bgMp3.setLooping(true);

        initView();
        initViewPage();

        // The listener must be set before the first load, so that onRewardedVideoAdFailedToLoad
        // can count retries. The counter is reset right after this.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        GoogleAdMobleAdsUtils.mVideoAdRequestFailNum = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs the raw and local touch coordinates for down, move and up. Only the up event adds
        // behaviour: a particle burst at the finger.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            L.e("ACTION_DOWN==moveTopIcon--x:" + ev.getRawX() + ",y:" + ev.getRawY() + ",x1:" + ev.getX() + ",y1:" + ev.getY());
            onUserInteraction();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            L.e("ACTION_MOVE==moveTopIcon--x:" + ev.getRawX() + ",y:" + ev.getRawY() + ",x1:" + ev.getX() + ",y1:" + ev.getY());
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            L.e("ACTION_UP==moveTopIcon--x:" + ev.getRawX() + ",y:" + ev.getRawY() + ",x1:" + ev.getX() + ",y1:" + ev.getY());
            // Emits a short burst of star particles from the release point in every direction (0
            // to 360 degrees), with downward acceleration. The burst does not consume the event.
            ParticleSystem pp = new ParticleSystem(this, 1000, R.mipmap.star_pink, 300L);
            pp.setSpeedModuleAndAngleRange(0.05f, 0.2f, 0, 360)
                    .setRotationSpeed(30)
                    .setAcceleration(0, 90).emit((int) ev.getRawX(), (int) ev.getRawY(), 200, 200);
        }

        // Mirrors the default Activity dispatch: the window's view tree gets the event first, and
        // onTouchEvent runs only if no view handled it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The delete zone must be laid out and visible to be measured, so its bounds are read
        // here, when the window gains focus. It is hidden afterwards until a layer drag starts.
        int del_stateW = del_state.getMeasuredWidth();
        int del_stateH = del_state.getMeasuredHeight();
        int[] loc = new int[2];//获取控件当前的位置
        del_state.getLocationInWindow(loc);
        rectF.set(loc[0], loc[1], loc[0] + del_stateW, loc[1] + del_stateH);
        del_state.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedVideoAd.pause(this);
        bgMp3.pause();
    }

    @Override
    protected void onResume() {
        L.e(getClass().toString() + "", "onResume");
        rewardedVideoAd.resume(this);
        if (bgIsSong) {
            bgMp3.start();
        }
        // preClickTime is compared in seconds: if more than 3600 s (one hour) have passed, the
        // active shop icon is shown. A missing value reads as 0, so the difference is huge and the
        // shop appears active.
        float preClickTime = sp.getFloat("preClickTime", 0);
        long nowTime = System.currentTimeMillis();
        float timeUnLock = (nowTime - preClickTime) / 1000;
        if (timeUnLock > 3600) {
            shop.setImageResource(R.mipmap.meng1_act_shop);
        } else {
            shop.setImageResource(R.mipmap.meng1_act_shop_un);
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring runs in two delayed steps after views exist. At 500 ms it selects the first
        // tab and reloads the "temp" layers written in onStop. At 700 ms it reselects the pager's
        // current tab, so that the icon strip and posSences follow the visible page.
        L.e(getClass().toString(), "onRestoreInstanceState:11111111111111");
        AssetUtils.getImgInfos().size();
        relativeLayout.postDelayed(new Runnable() {
            public void run() {
                ivs[0].performClick();
                moveFocus(0);
                addEditPeople("temp");
            }
        }, 500);

        relativeLayout.postDelayed(new Runnable() {
            public void run() {
                ivs[viewPage.getCurrentItem()].performClick();
                moveFocus(viewPage.getCurrentItem());
            }
        }, 700);
        AssetUtils.getImgInfos().size();
        // Clears the fragment list the fragment manager returns, after the delayed restore has
        // been scheduled.
        getSupportFragmentManager().getFragments().clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.e(getClass().toString(), "onSaveInstanceState:11111111111111");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        L.e("" + getClass().toString(), "onStop");
        if (bgIsSong) {
            if (bgMp3.isPlaying()) {
                bgMp3.pause();
            }
        }
        try {
            // Persists the current layer list under "temp" on every stop. onRestoreInstanceState
            // and addEditPeople("temp") read this entry back. A write failure is only printed.
            PropertiesConfig.getInstance(getApplicationContext()).write("temp", list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        L.e("" + getClass().toString(), "onDestroy");
        // list, faceView and face are static, so they are released here to keep the next instance
        // from inheriting this drawing.
        list.clear();
        bgMp3.release();
        soundPool.release();
        faceView.setImageBitmap(null);
        face.clear();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {

        // The picker returns a list of paths in "result". Each one is copied into the backgrounds
        // folder and applied, so with several paths the last one ends up as the background.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK && intent != null) {
            ArrayList<String> pathList = intent.getStringArrayListExtra("result");
            for (String path : pathList) {
                replaseBackground(path);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && intent != null) {
            String path = intent.getStringExtra("result");
            replaseBackground(path);
        } else if (requestCode == REQUEST_CODE_EEIT && resultCode == RESULT_OK && intent != null) {
            // Return from the edit screen; the adapter reloads its edit-related entries.
            viewPageAdapter.flushPs();
        }

        switch (requestCode) {

            // Key and random come from two differently cased extras ("Key" and "key"). The work is
            // posted 20 ms later so that it runs after the activity has resumed.
            case EDITCODE:
                if (intent != null) {
                    final String key = intent.getExtras().getString("Key");
                    final String random = intent.getStringExtra("key");

                    faceView.postDelayed(new Runnable() {
                        public void run() {
                            if ("random".equals(random)) {
                                randomBtn(null);
                            } else {
                                addEditPeople(key);
                            }
                        }
                    }, 20);
                }

                break;

            case CROPCODE:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Photo cropped!", Toast.LENGTH_LONG).show();
                    // The cropped file path is read from the "path" extra, then applied as the
                    // background 20 ms later on the UI thread.
                    final String path = intent.getExtras().getString("path");
                    Toast.makeText(this, "Photo:" + path, Toast.LENGTH_LONG).show();

                    faceView.postDelayed(new Runnable() {
                        public void run() {
                            replaseBackground(path);
                        }
                    }, 20);
                    Log.d("Activity", "Crop Uri in path: data");
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemSelectEvent event) {
        // Delivered on the main thread by EventBus. The key is passed on after 20 ms, like an
        // EDITCODE result: "random" builds a random face, and any other key loads that saved
        // entry.
        final String key = event.getKey();
        final String random = event.getKey();

        faceView.postDelayed(new Runnable() {
            public void run() {
                if ("random".equals(random)) {
                    randomBtn(null);
                } else {
                    addEditPeople(key);
                }
            }
        }, 20);
    }

    // Loads a saved face by key. It empties the undo snapshots, the drawing and the list, then
    // draws every saved layer with addSences using one shared timestamp. addSences also appends
    // fresh PeopleInfo entries, but the list is then replaced by the saved one, so its move
    // offsets and stored colours win. Colours are reapplied only for entries that have both
    // colorTo and sences. Any read failure, including a null result (saved.size() throws
    // NullPointerException), falls back to the default face through resetBtn.
    private void addEditPeople(String key) {
        listActionPres.clear();
        listActions.clear();
        face.clear();
        resetImage();
        L.e("addEditPeople0", ":" + key);
        try {
            photoIsEdit = true;
            photoPath = key;
            ArrayList<PeopleInfo> saved = (ArrayList<PeopleInfo>) PropertiesConfig.getInstance(getApplicationContext()).read(key);
            long k = System.currentTimeMillis();
            for (int i = 0; i < saved.size(); i++) {
                PeopleInfo people = saved.get(i);
                L.e("addEditPeople1", i + "," + people.sencePos + "," + (people.colorFrom != null) + "," + people.movedX + "," + people.movedY + "," + people.Filename);
                if (people.colorTo != null) {
                    L.e("addEditPeople2", i + "," + people.sencePos + "," + (people.colorTo != null) + "," + (people.sences != null) + "," + people.tabPos + "," + people.Filename);
                }
                addSences(people.Filename, people.colorFrom, people.sencePos, people.tabPos, k);
            }
            list = saved;
            // Hands the saved move offsets to the view before colours are reapplied, so each layer
            // keeps its stored position.
            face.setMoveInfo(list);
            for (int i = 0; i < list.size(); i++) {
                PeopleInfo people = list.get(i);
                L.e("addEditPeople3", i + "," + people.sencePos + "," + (people.colorTo != null) + "," + (people.sences != null) + "," + people.tabPos + "," + people.Filename);
                if (people.colorTo != null && people.sences != null) {
                    setColor(people.colorTo, people.colorTos, people.colorFile, people.sences, people.sencePos, people.tabPos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = new ArrayList<PeopleInfo>();
            resetBtn(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            list = new ArrayList<PeopleInfo>();
            resetBtn(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            list = new ArrayList<PeopleInfo>();
            resetBtn(null);
        }
        // Refreshes posSences for the visible page, then marks the loaded entries as selected in
        // the pages.
        moveFocus(viewPage.getCurrentItem());
        viewPageAdapter.setSelecteds(list);
    }

    private void replaseBackground(String path) {
        // Copies the chosen image into the app's backgrounds folder under a timestamped name, for
        // example bg1700000000000.jpg. The original may then disappear, and the copy still shows
        // up through getAddedBgList. Nothing is applied if the copy fails.
        String dest = Utils.getMyBgPath(MengActivity2.this)+"/bg"+System.currentTimeMillis()+".jpg";
        File destFile = new File(dest);
        if (!FileUtils.copyFile(destFile, new File(path)))
            return;
        long temp = System.currentTimeMillis();
        // Layer 0 is the background layer; it is recorded against the tab that is currently
        // visible.
        addSences(dest, null, 0, pageSelectedIndex, temp);
        viewPageAdapter.addBgData(dest);
    }

    /**
     * 初始化布局
     */
    public void initView() {
        setContentView(R.layout.activity_meng);
        LinearLayout layout = (LinearLayout) $(R.id.LinearLayout01);
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);

        ads = new AdaptScreenUtils(this);

        GoogleAdMobleAdsUtils.loadBinnerAd(this);

        double w = ads.getW();
        double wn = 480;
        double h = ads.getH();
        // wn / wn cancels out, so heightbox = w * 800 / h, the face area height on the 800-unit
        // grid. For a 720 x 1280 screen: 720 * 800 / 1280 = 450. The tab area below then gets 800
        // - 450 = 350 units.
        int heightbox = (int) (w * 1.0 * wn / wn * 800 / h);

        faceBG = new RelativeLayout(this);
        ads.addView(faceBG, new int[]{480, heightbox, 0, 0}, relativeLayout);
        faceBG.setBackgroundColor(Color.parseColor("#FFFDE9"));
        faceView = new ImageView(this);
        faceView.setScaleType(ImageView.ScaleType.FIT_XY);
        faceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //如果手指按下
                        System.out.println("---action down-----");
                        L.e("起始位置为：(" + event.getX() + " , " + event.getY() + ")");
                        //记录起始的x坐标和y坐标
                        //若为此图片设置了点击事件，则不会进入onTouchEvent
                        startX = event.getX(); //获取相对于控件的X坐标
                        startY = event.getY(); //获取相对于控件的Y坐标
                        // ACTION_DOWN asks the face view whether the touch hit a layer of the
                        // current tab. Only then is the delete zone shown and the drag tracked.
                        // Positions are local to faceView, and offsets are taken from this start
                        // point.
                        isTouchItem = face.onClick(layoutList.get(pageSelectedIndex).getTips(), pageSelectedIndex, startX, startY);
                        if (isTouchItem) {
                            del_state.setVisibility(View.VISIBLE);
                            del_state.setBackgroundColor(Color.parseColor("#EEFFAEB9"));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        System.out.println("---action move-----");
                        L.e("移动中坐标为：(" + event.getX() + " , " + event.getY() + ")");
                        endX = event.getX();
                        endY = event.getY();
                        if (isTouchItem) {
                            // The delete-zone test uses raw screen coordinates while the move
                            // offsets use local ones. Only the highlight colour changes here; the
                            // layer just follows the finger.
                            Boolean isPS = rectF.contains(event.getRawX(), event.getRawY());
                            if (isPS != isTouchPreStacking) {
                                del_state.setBackgroundColor(Color.parseColor(isPS ? "#EEFF4040" : "#EEFFAEB9"));
                                isTouchPreStacking = isPS;
                            }
                            face.setLcationMove(layoutList.get(pageSelectedIndex).getTips(), pageSelectedIndex, endX - startX, endY - startY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        System.out.println("---action up-----");
                        L.e("最后位置为：(" + event.getX() + " , " + event.getY() + ")");
                        if (isTouchItem) {
                            isEdited = true;
                            Boolean isPS = rectF.contains(event.getRawX(), event.getRawY());
                            del_state.setVisibility(View.GONE);
                            // A release inside the zone deletes the topmost layer and plays the
                            // single-delete sound. setLcationEnd still runs with the final offset
                            // afterwards.
                            if (isPS) {
                                face.deleteTopSence();
                                soundPool.play(soundIdDelOne, 1, 1, 0, 0, 1);
                            }
                            face.setLcationEnd(layoutList.get(pageSelectedIndex).getTips(), pageSelectedIndex, endX - startX, endY - startY);
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every action, so faceView receives the whole gesture, including
                // moves and up, once a down lands on it.
                return true;
            }
        });
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);//宽高
        faceBG.addView(faceView, layout_params);

        // Built from the application context with the screen width. Drawing goes to faceView
        // through setShowView, and everything else in the class reaches the canvas through this
        // face.
        face = new FaceChangViewAll(getApplicationContext(), ads.getW());
        face.setShowView(faceView);

        File fPng = new File(rootPath);
        Boolean imagesIsEmpty = false;
        if (fPng.list() != null) {
            imagesIsEmpty = fPng.list().length > 0;
        }

        int pw = DisplayUtil.dip2px(MengActivity2.this, 30);
        arcMenu = new ArcMenu(this);
        arcMenu.setMove(ads.screenTransformW(480), ads.screenTransformH(heightbox));
        // Five arc items in the order wallpaper, share, save, reset, sound. initArcMenu gives them
        // ids 0 to 4, and its click switch relies on that order. The sound icon reflects the
        // stored bgIsSong value.
        int[] ids = new int[]{R.mipmap.pbtn_setbg, R.mipmap.pbtn_share, R.mipmap.pbtn_save, R.mipmap.pbtn_reset, bgIsSong ? R.mipmap.pbtn_sound : R.mipmap.pbtn_unsound};
        int[] words = new int[]{R.string.word_wallpaper, R.string.word_share, R.string.word_save, R.string.word_reset, R.string.word_sound};
        initArcMenu(arcMenu, ids, words, 0);
        arcMenu.setDegrees(270, 360, 38);
        arcMenu.setGravityDegree(53);
        // Zero-length animations move the menu so that its origin sits 30 dp plus 20 px in from
        // the top-right corner of the face area. The degree range 270 to 360 then fans the items
        // out down and to the left.
        layoutAnimation(arcMenu, ads.screenTransformW(480) / 2 - (pw + 20), -ads.screenTransformH(heightbox) / 2 + (pw + 20));
        arcMenu.setOnClick(new ArcMenu.onArcLayoutClick() {
            @Override public void onClick() {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout_vp = inflater.inflate(R.layout.viewpge_tab_select, null);
        viewPage = (ViewPager) layout_vp.findViewById(R.id.viewPager);
        del_state = (ImageView) layout_vp.findViewById(R.id.del_state);
        horizontalScrollView = (HorizontalScrollView) layout_vp.findViewById(R.id.horizontalScrollView1);
        linearLayout = (LinearLayout) layout_vp.findViewById(R.id.linearLayout1);
        // The tab area takes the rest of the 800-unit grid below the face area: height 800 -
        // heightbox, top at heightbox.
        ads.addView(layout_vp, new int[]{480, 800 - heightbox, 0, heightbox}, relativeLayout);
        // The gesture detector feeds swipes on the pager to BouncyGestureListener for the tab
        // strip; onTouch decides which events reach it.
        mGestureDetector = new GestureDetector(this, new BouncyGestureListener(horizontalScrollView));
        viewPage.setOnTouchListener(this);

        ads.addView(arcMenu, new int[]{480, heightbox, 0, 0}, relativeLayout);

        // Top buttons get ids 1001 to 1003 (IdTopStart + 1..3). onClick treats ids from 1000 up to
        // 2999 as these buttons, and 3000 and up as tab icons.
        ImageView ivShop = createImage(IdTopStart + 1, R.mipmap.meng1_act_shop, this);
        ImageView ivReset = createImage(IdTopStart + 2, R.mipmap.pbtn_reset, this);
        ImageView ivBack = createImage(IdTopStart + 3, R.mipmap.pbtn_back, this);
        ads.addView(ivShop, new int[]{56, 56, 10, 5}, relativeLayout);
        ads.addViewWidth(ivReset, new int[]{56, 56, 414, 420}, relativeLayout);
        ads.addViewWidth(ivBack, new int[]{56, 56, 10, 420}, relativeLayout);
        // The caption views are placed at the same grid rectangles as their buttons, so each
        // caption overlays its icon.
        ads.addView(word(R.string.word_shop), new int[]{56, 56, 10, 5}, relativeLayout);
        ads.addViewWidth(word(R.string.word_reset), new int[]{56, 56, 414, 420}, relativeLayout);
        ads.addViewWidth(word(R.string.word_back), new int[]{56, 56, 10, 420}, relativeLayout);
        shop = ivShop;

        layout.addView(relativeLayout);
    }

    private ImageView createImage(int id, int imageID, View.OnClickListener listener) {
        ImageView iv = new ImageView(this);
        iv.setId(id);
        iv.setOnClickListener(listener);
        iv.setImageResource(imageID);
        return iv;
    }

    private void initViewPage() {
        // Parsing the config also fills defList, randomList and randomTabList. Those must be ready
        // before the delayed start-up below calls resetBtn or randomBtn.
        layoutList = getLayoutList("config2.json");

        ivs = new ImageView[layoutList.size()];
        LayoutInflater mInflater = getLayoutInflater();
        for (int i = 0; i < layoutList.size(); i++) {
            View view = mInflater.inflate(R.layout.layer_button, null);
            view.setBackgroundColor(Utils.getColor(this, R.color.colorMengTabbg));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
            // Tab icon ids are 3000 + i. onClick recovers i from the id, and findViewById(index +
            // IdTabStart) finds the icon again.
            imageView.setId(i + IdTabStart);
            imageView.setImageBitmap(CmecyTools.readBitmapFromAsset(this, layoutList.get(i).getLog()));
            ((TextView) view.findViewById(R.id.word)).setText(layoutList.get(i).getWord());

            ivs[i] = imageView;
            ivs[i].setOnClickListener(this);
            linearLayout.addView(view);
            if (i == 0) vPreIcon = imageView;
        }

        ArrayList<String> listUnLock = new ArrayList<>();
        // Names of items unlocked earlier, newest first. The adapter gets these so it can show
        // them unlocked; unLock stores the item's log path as the name.
        List<UnLock2DataSupport> allSongs = UnLock2DataSupport.order("unLockTime desc").find(UnLock2DataSupport.class);//按时间顺序排列
        for (int i = 0; i < allSongs.size(); i++) {
            listUnLock.add(allSongs.get(i).getName());
        }
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), this, this, layoutList);
        viewPageAdapter.setListUnLock(listUnLock);
        viewPage.setOnPageChangeListener(this);
        viewPage.setAdapter(viewPageAdapter);


        final Intent intent = getIntent();
        fromMain = intent.getBooleanExtra("fromMain", false);
        // Runs 150 ms later, after the pager has built its first pages. It shows the first tab's
        // pressed icon, then picks the start content from the intent. From elsewhere, "key" =
        // "random" gives a random face and anything else the default one. From the main screen,
        // "create" = "create" gives the default, "random" = "random" a random face, and otherwise
        // the saved face named by "Key" is loaded.
        viewPage.postDelayed(new Runnable() {
            public void run() {
                String log = layoutList.get(0).getLog();
                Bitmap bitmap = CmecyTools.readBitmapFromAsset(MengActivity2.this, log.replace(".png", "_p.png"));
                vPreIcon.setImageBitmap(bitmap);
                if (!fromMain) {
                    if ("random".equals(intent.getStringExtra("key"))) {
                        randomBtn(null);
                    } else {
                        resetBtn(null);
                    }
                } else {
                    Bundle extras = intent.getExtras();
                    String key = extras.getString("Key");
                    if ("create".equals(intent.getStringExtra("create")))
                        resetBtn(null);
                    else if ("random".equals(intent.getStringExtra("random")))
                        randomBtn(null);
                    else
                        addEditPeople(key);
                }
            }
        }, 150);
    }

    // Item ids are id + i, so with id 0 they are 0 to 4, the values the click switch tests.
    // arcItemView keeps the sound item (index 4 when id is 0) or, for id 10, index 2.
    private void initArcMenu(ArcMenu menu, int[] itemsImg, int[] words, final int id) {
        int itemLength = itemsImg.length;
        for (int i = 0; i < itemLength; i++) {
            ImageView item = new ImageView(this);
            item.setImageResource(itemsImg[i]);
            item.setContentDescription(getString(words[i]));
            item.setId(id + i);
            if (i == 4 && id == 0)
                arcItemView = item;
            else if (i == 2 && id == 10)
                arcItemView = item;
            menu.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    switch (v.getId()) {
                        case 0:
                            wallpaperBtn();
                            break;
                        case 1:
                            // Share and save run only after the interstitial call reports closed
                            // through onAdClosed, so the saved image reflects the face at that
                            // moment.
                            GoogleAdMobleAdsUtils.showInterstitial(MengActivity2.this, null, 0, 1.3, 2.1, new MyAdListener() {
                                public void onAdClosed() {
                                    shareBtn(null);
                                }
                            });
                            break;
                        case 2:
                            GoogleAdMobleAdsUtils.showInterstitial(MengActivity2.this, null, 0, 1.3, 2.1, new MyAdListener() {
                                public void onAdClosed() {
                                    saveBtn(null);
                                }
                            });
                            break;
                        case 3:
                            showResetAlert();
                            break;
                        case 4:
                            // Toggling sound flips the flag, stores it synchronously, swaps the
                            // icon and starts or pauses the looping music straight away. onResume
                            // and onStop read the same flag.
                            bgIsSong = !bgIsSong;
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("bgIsSong", bgIsSong);
                            editor.commit();
                            ((ImageView) v).setImageResource(bgIsSong ? R.mipmap.pbtn_sound : R.mipmap.pbtn_unsound);
                            if (bgIsSong) {
                                bgMp3.start();
                            } else {
                                if (bgMp3.isPlaying()) {
                                    bgMp3.pause();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    Log.i("wp==", "View ID: " + itemLength);
                }
            });
        }
    }

    private void layoutAnimation(View view, float x, float y) {
        // A zero-duration animation from x to x (and y to y) just places the view at that
        // position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x", x, x);
        animator.setDuration(0);
        animator.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "y", y, y);
        animator1.setDuration(0);
        animator1.start();
    }

    // Rebuilds the default face from the def entries of the config. Each entry's tab string is
    // parsed to an int, so a non-numeric tab throws NumberFormatException. Its own layer and each
    // child layer are added with one shared timestamp. The local list in the loop shadows the
    // field only there; setSelecteds receives the field that addSences filled.
    public void resetBtn(View view) {
        isEdited = true;
        listActionPres.clear();
        listActions.clear();
        photoIsEdit = false;
        resetImage();
        face.clear();

        long k = System.currentTimeMillis();
        for (int i = 0; i < defList.size(); i++) {
            ConfigTabFromData.ItemsBean.DefBean data = defList.get(i);
            Integer tabPose = Integer.parseInt(data.getTab());
            addSences(data.getIcon(), data.getColor(), data.getTips(), tabPose, k);
            ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean> list = (ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean>) data.getItem();
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    ConfigTabFromData.ItemsBean.DefBean.ItemBean data1 = list.get(j);
                    addSences(data1.getIcon(), data1.getColor(), data1.getTips(), tabPose, k);
                }
            }
        }
        face.Draw();

        viewPageAdapter.setSelecteds(list);
    }

    public void shareBtn(View view) {
        //分享时保存照片至指定目录
        String filePath = rootPath + "image.jpg";
        Utils.saveImagePNG(face.getBitmap(), filePath);
        Utils.sharePhoto(filePath, MengActivity2.this);
    }

    public void randomBtn(View view) {
        L.e("getIconArray11", "randomBtn:" + 0);
        isEdited = true;
        listActionPres.clear();
        listActions.clear();
        photoIsEdit = false;
        face.clear();
        resetImage();
        long k = System.currentTimeMillis();
        // Picks one entry at random from each tab's candidates, in randomTabList order, and adds
        // it with its child layers. For a list of 5, nextInt gives 0 to 4. On the background tab
        // (first entry tips 0), a 0 is moved to 1 so that the "add image" entry, which would open
        // the picker, is skipped.
        for (int i = 0; i < randomList.size(); i++) {
            ArrayList<DataNode> list = randomList.get(i);
            Integer tabPose = randomTabList.get(i);
            int size = list.size();
            // The local int named random shadows the Random field, so the field is reached through
            // MengActivity2.this.
            int random = MengActivity2.this.random.nextInt(size);
            if (random == 0 && list.get(0).getTips() == 0) {
                random = 1;
            }
            DataNode data = list.get(random);
            addSences(data.getIcon(), data.getColorNode(), data.getTips(), tabPose, k);
            ArrayList<DataNode> list1 = data.getDataNode();
            if (list1 != null && list1.size() > 0) {
                for (int j = 0; j < list1.size(); j++) {
                    DataNode data1 = list1.get(j);
                    addSences(data1.getIcon(), data1.getColorNode(), data1.getTips(), tabPose, k);
                    L.e("onItemClick4", j + "," + data1.toString() + "");
                }
            }
        }

        viewPageAdapter.setSelecteds(list);
    }

    public void saveBtn(View view) {
        // Faces loaded from a saved entry (photoIsEdit true) are not saved. Otherwise a new file
        // is written only if something changed since the last save, and the saved dialog is shown
        // either way.
        if (!photoIsEdit) {
            if (isEdited) {
                savePath(rootPath + "/photo" + System.currentTimeMillis() + ".jpg");
                isEdited = false;
            }
            showSaveedAlert();
        }
    }

    protected void savePath(final String path) {
        // Writes the bitmap on the calling thread. The gallery insert, media scan and removal of
        // the local file then run on a new thread.
        Utils.saveImagePNG(face.getBitmap(), path);
        new Thread(new Runnable() {
            public void run() {
                saveImageToGallery(MengActivity2.this, path);
            }
        }).start();
    }

    protected Boolean saveImageToGallery(Context context, String path) {
        Boolean result = true;
        try {
            // Inserts the file into the media store under a new timestamped title and asks the
            // scanner to index the path. The local copy is then deleted; any failure returns
            // false, which callers here ignore.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, "photo" + System.currentTimeMillis() + ".jpg", null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            new File(path).delete();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void showSaveedAlert() {
        Dia_save dia = new Dia_save(MengActivity2.this);
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
        // Tab icons (ids 3000 and up) switch the pager: 3002 % 1000 = 2 selects page 2.
        // isCilikItem tells onPageSelected not to scroll the strip again.
        if (v.getId() >= IdTabStart) {
            int index = v.getId() % IdTopStart;
            isCilikItem = true;
            viewPage.setCurrentItem(index);
        } else if (v.getId() >= IdTopStart) {
            switch (v.getId()) {
                case IdTopStart + 1://大转盘
                    // The shop (lottery) opens only if more than 3600 s have passed since
                    // preClickTime, and only after the interstitial closes; otherwise the click
                    // does nothing.
                    float preClickTime = sp.getFloat("preClickTime", 0);
                    long nowTime = System.currentTimeMillis();
                    float timeUnLock = (nowTime - preClickTime) / 1000;
                    if (timeUnLock > 3600) {//限制1小时前不能进入
                        GoogleAdMobleAdsUtils.showInterstitial(MengActivity2.this, null, 0, 1.3, 1.5, new MyAdListener() {
                            @Override public void onAdClosed() {
                                toNextActivity(MengActivity2.this, LotteryActivity.class);
                            }
                        });
                    }
                    break;
                case IdTopStart + 2://reset
                    showResetAlert();
                    break;
                case IdTopStart + 3://back
                    // Back shows an interstitial, then opens the edit screen for a result and
                    // finishes this activity.
                    GoogleAdMobleAdsUtils.showInterstitial(MengActivity2.this, null, 0, 1.3, 1.5, new MyAdListener() {
                        @Override public void onAdClosed() {
                            toNextActivityForResult(MengActivity2.this, MengActivity1.class, REQUEST_CODE_EEIT);
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        Log.i("wp==", "View ID: " + v.getId());
    }

    private void showResetAlert() {
        Dia_save dia = new Dia_save(this);
        dia.setTopSrc(R.mipmap.reset_all);
        dia.setCanceledOnTouchOutside(false);
        dia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.save) {
                    // Reset runs 330 ms after the confirm button is pressed. Only the button with
                    // id save triggers it; other buttons just dismiss.
                    faceView.postDelayed(new Runnable() {
                        public void run() {
                            resetBtn(null);
                            soundPool.play(soundIdDelAll, 1, 1, 0, 0, 1);
                        }
                    }, 330);
                }
            }
        });
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
        dia.show();
    }

    // Records the layer in list, then draws it. Position 0 is the background: the add icon opens
    // the picker, and any other value becomes the background image. Other positions are drawn as
    // layers stamped with k; callers pass one k for layers added together.
    private void addSences(String info, List<Integer> color, int pos, int tab, long k) {
        L.e("addSences", info + "," + "sencePos:" + pos + ",tabPos:" + tab);
        posSences = pos;
        addImage(info, color, pos, tab);
        if (pos == 0) {
            //背景图层
            if (info.equals(AddIconString)) {
                selectAndCropImage();
            } else {
                face.setBackground(info);
            }
        } else {
            face.addSenceDraw(info, color, pos, tab, k);
        }
    }

    private void selectAndCropImage() {
        boolean showCamera = isSupportCamera();
        // The picker allows one image. Cropping and the camera button are enabled only when the
        // device reports a back or front camera, and the crop size comes from FaceChangViewAll's
        // wanted height and width.
        ISListConfig config = new ISListConfig.Builder()
                // 是否多选
                .multiSelect(false)
                        // 是否记住上次选中记录
                .rememberSelected(false)
                        // “确定”按钮背景色
                .btnBgColor(Color.GRAY)
                        // “确定”按钮文字颜色
                .btnTextColor(Color.BLACK)
                        // 状态栏颜色
                .statusBarColor(getResources().getColor(android.R.color.darker_gray))
                        // 标题
                .title(getString(R.string.ImageSelectTitle))
                        // 标题文字颜色
                .titleColor(Color.BLACK)
                        // TitleBar背景色
                .titleBgColor(getResources().getColor(android.R.color.darker_gray))
                .allImagesText(getString(R.string.ImageSelectAllImage))
                        // 裁剪大小。needCrop为true的时候配置
                .cropSize(FaceChangViewAll.getWantH(), FaceChangViewAll.getWantW(), FaceChangViewAll.getWantH(), FaceChangViewAll.getWantW())
                .needCrop(showCamera)
                        // 是否显示相机
                .needCamera(showCamera)
                        // 最大选择图片数量
                .maxNum(4)
                .build();
        // 跳转到图片选择器
        ISNav.getInstance().toListActivity(MengActivity2.this, config, REQUEST_CODE_AVATAR);
    }

    private Boolean isSupportCamera() {
        Boolean isSupport = false;
        PackageManager pm = MengActivity2.this.getPackageManager();
        // A device counts as having a camera if it reports either the back or the front camera
        // feature.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            isSupport = true;
            Log.i("camera", "support");
        } else {
            isSupport = false;
            Log.i("camera", "non-support");
        }
        return isSupport;
    }

    private void deleteSences(int pos, int tab) {
        face.deleteSence(pos, tab);
        delImage(pos);
    }

    // Removes only the first entry with the given layer position. Other entries with that position
    // stay in list.
    private void delImage(int senceValue) {
        PeopleInfo data = null;
        for (int i = 0; i < list.size(); i++) {
            data = list.get(i);
            if (data.getSencePos() == senceValue) {
                list.remove(i);
                break;
            }
        }
    }

    // Every entry whose layer position appears in senceValue receives the new colour, colour set
    // and layer list, so one pick recolours a group of layers.
    private void setColImage(List<Integer> color, List<List<Integer>> colors, List<Integer> senceValue, int sencePos, int tabpos) {
        for (int i = 0; i < list.size(); i++) {
            if (senceValue.contains(list.get(i).getSencePos())) {
                list.get(i).setColorTo(color);
                list.get(i).setColorTos(colors);
                list.get(i).setSences(senceValue);
            }
        }
    }

    @Override
    public List<Integer> getColorValue() {
        // Returns the colorTo of the first entry at posSences, or null if no entry matches or it
        // has no colour.
        List<Integer> csValue = null;
        for (int i = 0; i < list.size(); i++) {
            PeopleInfo data = list.get(i);
            if (data.getSencePos() == posSences) {
                csValue = data.getColorTo();
                break;
            }
        }
        return csValue;
    }

    @Override
    public List<Integer> getSenceValue() {
        // Layers of the item clicked last in a page, or null before any click. setColorChange
        // recolours these layers.
        return dataCru != null ? dataCru.getSenceNode() : null;
    }

    // Snapshots of list taken before each item click. listActions gets a deep copy (clone per
    // entry). Both lists are emptied whenever the face is reset, randomised or loaded.
    private ArrayList<ArrayList<PeopleInfo>> listActions = new ArrayList<>();
    private ArrayList<ArrayList<PeopleInfo>> listActionPres = new ArrayList<>();


    public void setColor(List<Integer> csvalue, List<List<Integer>> colors, String colorFile, List<Integer> senceValue, int pos, int tab) {
        L.e("onItemClick5", "posSence:" + pos + "," + "TabPos:" + tab + "," + "containsTab:" + face.containsSences(senceValue));
        // A colour is applied only if the face currently shows at least one of the target layers;
        // otherwise a toast says it cannot be changed. isEdited is set only on success.
        if (face.containsSences(senceValue)) {
            isEdited = true;
            face.setColors(csvalue, colors, colorFile, senceValue, pos, tab);
            setColImage(csvalue, colors, senceValue, pos, tab);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Toast_noChangColor), Toast.LENGTH_SHORT).show();
        }
    }

    // Page last reported by onPageSelected. The face touch handler, replaseBackground,
    // setColorChange and unLock all act on this tab.
    private int pageSelectedIndex = 0;

    @Override
    public void onPageSelected(int index) {
        L.e("onPageSelected", index + " s,s " + isCilikItem);
        pageSelectedIndex = index;
        // A tapped tab has already scrolled the strip, so only swipes call scrollTo. The flag is
        // consumed by this one page change.
        if (isCilikItem) {
            isCilikItem = false;
        } else {
            scrollTo(index);
        }
        setPageChangState(index);
        moveFocus(index);
    }

    private void moveFocus(int index) {
        // Colour pages take their layer focus from the page before them. For example, if page 4 is
        // a colour page, posSences comes from page 3's fragment.
        int fIndex = viewPageAdapter.getIsColor(index) ? index - 1 : index;
        Fragment fragment = viewPageAdapter.getItem(fIndex);
        if (fragment instanceof ImageViewFragment) {
            posSences = ((ImageViewFragment) fragment).getTips();
        }
    }

    private void setPageChangState(int index) {
        ImageView view = ((ImageView) findViewById(index + IdTabStart));

        // Puts the normal icon back on the tab selected before and removes its background. The new
        // tab then gets the "_p" variant: "tab3.png" becomes "tab3_p.png".
        String log = layoutList.get(selectItem).getLog();
        Bitmap bitmap = CmecyTools.readBitmapFromAsset(MengActivity2.this, log);
        vPreIcon.setImageBitmap(bitmap);
        vPreIcon.setBackground(null);

        vPreIcon = view;

        selectItem = index;

        String log1 = layoutList.get(index).getLog();
        Bitmap bitmap1 = CmecyTools.readBitmapFromAsset(MengActivity2.this, log1.replace(".png", "_p.png"));
        vPreIcon.setImageBitmap(bitmap1);
    }


    private void scrollTo(int index) {

        View view = findViewById(index + IdTabStart);
        // Measures the icon unconstrained to get its width, then scrolls so that the strip's left
        // edge is at index * width. With 200 px icons, index 3 and a scroll of 250: x = 600, and
        // the strip scrolls by 350.
        view.measure(0, 0);
        int viewWidth = view.getMeasuredWidth();
        index = index % 100;
        int x = viewWidth * index;

        int _x = x - horizontalScrollView.getScrollX();

        horizontalScrollView.smoothScrollBy(_x, 0);
    }

    private Boolean fromMain = false;
    // Id bases that keep the top buttons (1001 to 1003) apart from tab icons (3000 + index) and
    // from arc items (0 to 4).
    private final int IdTopStart = 1000;
    private final int IdTabStart = 3000;
    private Random random = new Random();

    private ArrayList<LayoutNode> getLayoutList(String url) {
        ArrayList<LayoutNode> layouts = new ArrayList<>();
        ArrayList<String> tabList = new ArrayList<>();
        try {
            String json = AssetUtils.getStringFromAssets(this, "xml/" + url);
            ConfigTabFromData data = ConfigTabFromData.objectFromData(json);
            ConfigTabFromData.ItemsBean itemsBean = data.getItems();
            //设置默认颜色和图片
            FaceChangViewAll.setInitSencePos(itemsBean.getSencePosYanBai(), itemsBean.getSencePosYanZhu(), itemsBean.getSencePosAndColoursImage(), itemsBean.getListFairbChange(), itemsBean.getListFairbChangeHsb());

            List<ConfigTabFromData.ItemsBean.DefBean> list = itemsBean.getDef();
            defList.addAll(list);
            // Keeps each tab string once, in first-seen order. Def tabs "0","2","2","5" give
            // ["0","2","5"].
            for (int i = 0; i < defList.size(); i++) {
                if (!tabList.contains(defList.get(i).getTab()))
                    tabList.add(defList.get(i).getTab());
            }

            List<ConfigTabFromData.ItemsBean.ItemBeanX> listTab = itemsBean.getItem();
            L.e("getIconArray", "path:" + "xml/" + url);
            L.e("getIconArray", "lenght:" + list.size());
            for (int i = 0; i < listTab.size(); i++) {
                ConfigTabFromData.ItemsBean.ItemBeanX data1 = listTab.get(i);
                L.e("getIconArray", "Node:" + i + ",Title:" + data1.getTitle() + ",Icon:" + data1.getIcon());
                LayoutNode node = new LayoutNode();
                node.setTitle(data1.getIcon());
                node.setIcon(data1.getIcon());
                node.setWord(data1.getTitle());
                node.setLog(data1.getLog());
                node.setNextUrl(data1.getNexturl());
                node.setEdit(Boolean.parseBoolean(data1.getEdit()));
                node.setDelete(Boolean.parseBoolean(data1.getDelete()));
                node.setTips(Integer.parseInt(data1.getTips()));
                // Layer is the node's position in the config; onItemClick's tab positions and the
                // tab icon ids follow this same index.
                node.setLayer(i);
                layouts.add(node);
            }

            // Builds random candidates only for tabs that have default entries. With tabs
            // ["0","2","5"], pages 0, 2 and 5 are parsed and randomTabList becomes [0, 2, 5]. Any
            // parse failure is printed, and the nodes built so far are returned.
            for (int i = 0; i < tabList.size(); i++) {
                for (int j = 0; j < layouts.size(); j++) {
                    if (tabList.get(i).equals("" + j)) {
                        L.e("getIconArray11", "TabPos:" + j);
                        randomList.add(getDataImageTab(layouts.get(j)));
                        randomTabList.add(j);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layouts;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // On down and up the strip snaps to selectItem * 80 dp: at density 2, tab 3
                // scrolls to 480 px. The event then goes to the base touch handling; other actions
                // go to the gesture detector.
                int w = DisplayUtil.dip2px(getApplication(), 80);
                int myX = selectItem * w;
                horizontalScrollView.smoothScrollTo(myX, 0);
                return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    private ArrayList<ArrayList<DataNode>> randomList = new ArrayList<>();
    private ArrayList<Integer> randomTabList = new ArrayList<>();
    private DataNode dataCru = null;

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        PuzzleViewAdapter adapter = (PuzzleViewAdapter) parent.getAdapter();
        adapter.setSelect(position);
        adapter.notifyDataSetInvalidated();

        // A double press means the item just selected equals the adapter's previous selection. The
        // colour path uses it to clear the colour.
        Boolean doublePress = adapter.getSelect() == adapter.getPreSelect();
        final DataNode data = (DataNode) adapter.getItem(position);
        dataCru = data;
        final int type = adapter.getType();
        final int tabPos = adapter.getTabPos();
        soundPool.play(soundId, 1, 1, 0, 0, 1);
        L.e("onItemClick1", position + "," + data.toString() + "");
        L.e("onItemClick2", position + "," + "Type:" + adapter.getType() + ",TabPos:" + tabPos + ",Tips:" + data.getTips() + ",Icon:" + adapter.getIcon(position));
        L.e("onItemClick3", position + "," + "Select:" + adapter.getSelect() + ",PreSelect:" + adapter.getPreSelect() + ",EnabledDelete:" + adapter.isEnabledDelete() + ",DoublePress:" + doublePress + ",pageSelectedIndex:" + pageSelectedIndex);

        ArrayList<PeopleInfo> peopleInfos = new ArrayList<PeopleInfo>();
        // Pulls the current drag offsets from the view into list before copying, so the snapshot
        // holds current positions.
        face.getMoveInfo(list);
        for (int i = 0; i < list.size(); i++) {
            PeopleInfo people = list.get(i);
            PeopleInfo copy = people.clone();
            peopleInfos.add(copy);
        }
        listActions.add(peopleInfos);
        if (type == PuzzleViewAdapter.TYPE_IMAGE) {
            // The first entry of an image page marked isPs opens the edit screen after an
            // interstitial and closes this one. Locked entries open the unlock dialog, and the
            // rest are added to the face.
            if (data.isPs && position == 0) { //判断是否为图片编辑模块,是则默认跳转
                GoogleAdMobleAdsUtils.showInterstitial(MengActivity2.this, null, 0, 1.3, 1.5, new MyAdListener() {
                    @Override public void onAdClosed() {
                        toNextActivityForResult(MengActivity2.this, MengActivity1.class, REQUEST_CODE_EEIT);
                        finish();
                    }
                });
            } else {
                if (data.isLock()) {
                    showUnLock();
                } else {
                    onItemClickImage(false, data, position, pageSelectedIndex);
                }
            }
        } else if (type == PuzzleViewAdapter.TYPE_COLOR) {
            onItemClickColor(doublePress, data, position, pageSelectedIndex);
        }
    }

    private void showUnLock() {
        // Starts a load if none is ready; the dialog is told whether a video can be offered right
        // now.
        if (!rewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
        }
        Dia_UnLock_Select dia = new Dia_UnLock_Select(this, rewardedVideoAd.isLoaded());
        dia.setResBitmap(CmecyTools.readBitMap(this, dataCru.getLog()));
        dia.setOnClickListener(new UnLockSelect());
        dia.setCanceledOnTouchOutside(false);
        dia.show();
    }

    // onItemClick passes false, so a click there adds the node. With true, a node that allows
    // delete is removed with its children instead.
    private void onItemClickImage(Boolean doublePre, DataNode data, int position, int tabPos) {
        isEdited = true;
        L.e("onItemClick9", position + "," + tabPos + "," + data.toString() + "");
        if (data.getDeleteAdd()) {
            if (doublePre) {
                delDataNodeToSences(data, position, tabPos);
            } else {
                L.e("onItemClick9", position + "," + data.toString() + "");
                System.out.println("data.getType()==1");
                addDataNodeToSences(data, position, tabPos);
            }
        } else {
            addDataNodeToSences(data, position, tabPos);
        }
    }

    private void onItemClickColor(Boolean doublePre, DataNode data, int position, int tabPos) {
        // Position 0 of a colour page opens the picker dialog, which reports back through
        // setColorChange. A clear.png entry removes the colour. A second press on the same entry
        // removes it and resets the grid selection. Other entries apply their colour set and
        // colour file.
        if (position == 0) {
            Dia_col colorSelect = new Dia_col(this, tabPos);
            colorSelect.setOnSelectColorChange(MengActivity2.this);
            colorSelect.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
            });
            colorSelect.show();
        } else {
            if (data.getLog().endsWith("/clear.png")) {
                setColor(null, null, null, data.getSenceNode(), 0, tabPos);
            } else if (doublePre) {
                setColor(null, null, null, data.getSenceNode(), 0, tabPos);
                initGridViewState(tabPos);
            } else {
                setColor(data.getColorNode(), data.getColorNodes(), data.getLog(), data.getSenceNode(), 0, tabPos);
            }

        }
    }

    private void delDataNodeToSences(DataNode data, int position, int tabPos) {
        // Removes the node's own layer, then each child layer on the same tab, and clears the grid
        // selection so nothing appears chosen.
        deleteSences(data.getTips(), tabPos);
        ArrayList<DataNode> list = data.getDataNode();
        L.e("onItemClick4", position + "," + "list:" + (list == null));
        if (list != null && list.size() > 0) {
            L.e("onItemClick4", position + "," + "list:" + list.size());
            for (int i = 0; i < list.size(); i++) {
                DataNode data1 = list.get(i);
                deleteSences(data1.getTips(), tabPos);
                L.e("onItemClick4", position + "," + data1.getTips() + "," + data1.toString() + "");
            }
        }
        initGridViewState(tabPos);
    }

    private void addDataNodeToSences(DataNode data, int position, int tabPos) {
        long now = System.currentTimeMillis();
        // Entries with no icon (null or empty) add nothing. Otherwise the node and its children
        // share one timestamp, so they are stamped as one group.
        if (data.getIcon() != null && data.getIcon().length() > 0) {
            addSences(data.getIcon(), data.getColorNode(), data.getTips(), tabPos, now);
            ArrayList<DataNode> list = data.getDataNode();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    DataNode data1 = list.get(i);
                    addSences(data1.getIcon(), data1.getColorNode(), data1.getTips(), tabPos, now);
                    L.e("onItemClick4", position + "," + data1.toString() + "");
                }
            }
        }
    }

    private void initGridViewState(int tabPos) {
        // Clears the selection in the adapter of the page at tabPos, so the next click on the same
        // item is not read as a double press.
        PuzzleViewAdapter as = ((ImageViewFragment) viewPageAdapter.getItem(tabPos)).getAdapter();
        as.setSelect(-1);
        as.notifyDataSetChanged();
    }

    private ArrayList<DataNode> getDataImageTab(LayoutNode node) {
        ArrayList<DataNode> listNode = new ArrayList<DataNode>();
        // The background tab (tips 0) starts with the "add image" entry and ends with backgrounds
        // the user added. The asset items in between come from the page's nextUrl JSON.
        if (node.getTips() == 0) {
            DataNode data = getDataNode(node);
            data.setLog("icon/f_add_dir.png");
            data.setIcon(MengActivity2.AddIconString);
            data.setType(1);
            listNode.add(data);
        }
        try {
            String json1 = null;
            L.e("getData", "Node:" + node.getNextUrl());
            json1 = AssetUtils.getStringFromAssets(this, node.getNextUrl());

            if (json1.contains("body")) {
                L.e("getIconArray", "body:" + json1.length());
            }
            ConfigImageFromData objectFromData = ConfigImageFromData.objectFromData(json1);
            List<ConfigImageFromData.ItemsBean> list = objectFromData.getItems();
            L.e("getIconArray", "lenght:" + list.size());
            for (int j = 0; j < list.size(); j++) {
                ConfigImageFromData.ItemsBean data1 = list.get(j);
                DataNode data = getDataNode(node);
                ArrayList<Integer> color = new ArrayList<Integer>();
                color.addAll(data1.getColor());
                data.setLog(data1.getLog());
                data.setIcon(data1.getIcon());
                data.setTips(data1.getTips());
                // Lock state comes from the item's islock value turned into text, so only the text
                // "true" locks it.
                data.setLock("true".equals("" + data1.getIslock()));
                data.setColorNode(color);
                data.setType(1);
                List<ConfigImageFromData.ItemsBean.ItemBean> itemList = data1.getItem();
                if (itemList != null && itemList.size() > 0) {
                    ArrayList<DataNode> listItem = new ArrayList<>();
                    for (int t = 0; t < itemList.size(); t++) {
                        ConfigImageFromData.ItemsBean.ItemBean headNode = itemList.get(t);
                        ArrayList<Integer> colorHead = new ArrayList<>();
                        // Child layers copy the parent item's colour list, so they start in the
                        // same colour as the parent.
                        colorHead.addAll(data1.getColor());
                        DataNode dataNode = getDataNode(node);
                        dataNode.setIcon(headNode.getIcon());
                        dataNode.setTips(headNode.getTips());
                        dataNode.setColorNode(colorHead);
                        dataNode.setEdit(headNode.isEdit());
                        dataNode.setType(1);
                        listItem.add(dataNode);
                    }
                    data.setDataNode(listItem);
                }
                listNode.add(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (node.getTips() == 0) {
            listNode.addAll(getAddedBgList(node));
        }
        return listNode;
    }

    private ArrayList<DataNode> getAddedBgList(LayoutNode node) {
        ArrayList<DataNode> listNode = new ArrayList<DataNode>();
        String bgFilePath = Utils.getMyBgPath(MengActivity2.this);
        File files = new File(bgFilePath);
        // The folder is created on first use, so listFiles returns an empty array rather than null
        // on a fresh install.
        if (!files.exists()) {
            files.mkdirs();
        }
        L.e("getData", "Node:" + bgFilePath);

        File[] listFile = files.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int j = 0; j < listFile.length; j++) {
                DataNode data = getDataNode(node);
                data.setLog(listFile[j].getPath());
                data.setIcon(listFile[j].getPath());
                // The "addBg" nextUrl marks entries that come from user-added background files
                // rather than from the assets.
                data.setNextUrl("addBg");
                data.setType(1);
                listNode.add(data);
            }
        }

        return listNode;
    }

    private DataNode getDataNode(LayoutNode node) {
        DataNode data = new DataNode();
        data.setNextUrl(node.getNextUrl());
        data.setEdit(node.getEdit());
        data.setTips(node.getTips());
        data.setDelete(node.getDelete());
        // Nodes copy the tab's settings. Negative tips give type 2, which the colour pages use,
        // and all others type 1.
        data.setType(node.getTips() < 0 ? 2 : 1);
        return data;
    }

    private RewardedVideoAd rewardedVideoAd;
    // Coin balance read from the "Coins" preference when a key unlock is tried. One coin is spent
    // per unlock, and the balance is written back synchronously.
    private float coinNum = 0f;
    // True only after onRewarded in the current show. loadRewardedVideoAd resets it, so closing a
    // video without a reward unlocks nothing.
    private Boolean rewardedVideoAdState = false;

    private class UnLockSelect implements View.OnClickListener {
        public void onClick(View view) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);

            switch (view.getId()) {
                case R.id.ads:
                    showRewardedVideo();
                    break;
                case R.id.key:

                    coinNum = sp.getFloat("Coins", 0f);
                    // With fewer than one coin the key button does nothing.
                    if (coinNum >= 1) {
                        coinNum -= 1;
                        sp.edit().putFloat("Coins", coinNum).commit();
                        unLock();
                        showUnLockAlert(R.mipmap.dialog_ads_key_tips);
                    }
                    break;
                case R.id.close:

                    break;
            }
        }
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAdState = false;
        if (!rewardedVideoAd.isLoaded()) {
            Bundle extras = new Bundle();
            // Every request carries the content rating from GoogleAdMobleAdsUtils, and "npa" = "1"
            // when its mNPA flag is set.
            extras.putString("max_ad_content_rating", GoogleAdMobleAdsUtils.mMaxAdContentRating);
            if (GoogleAdMobleAdsUtils.mNPA) {
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            rewardedVideoAd.loadAd(getString(R.string.VIDEO_AD_UNIT_ID), adRequest);
        }
    }

    private void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Unlocks only if a reward arrived during this show, then starts loading the next video
        // either way.
        if (rewardedVideoAdState) {
            unLock();
            showUnLockAlert(R.mipmap.dialog_ads_tips);
        }
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardedVideoAdState = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Each failure increments the shared counter and retries until it reaches
        // mVideoAdRequestFailMaxNum. onRewardedVideoAdLoaded and onCreate reset it to 0.
        GoogleAdMobleAdsUtils.mVideoAdRequestFailNum += 1;
        if (GoogleAdMobleAdsUtils.mVideoAdRequestFailNum < GoogleAdMobleAdsUtils.mVideoAdRequestFailMaxNum) {
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        GoogleAdMobleAdsUtils.mVideoAdRequestFailNum = 0;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void unLock() {
        soundPool.play(soundIdUnLocked, 1, 1, 0, 0, 1);
        UnLock2DataSupport unLock = new UnLock2DataSupport();
        // The item's log path is the stored name, the same value initViewPage reads back into the
        // unlocked list. The in-memory node is unlocked too, and the visible page is refreshed.
        unLock.setName(dataCru.getLog());
        unLock.setUnLockTime(System.currentTimeMillis());
        unLock.save();
        dataCru.setLock(false);
        ((ImageViewFragment) viewPageAdapter.getItem(pageSelectedIndex)).notifyDataSetChanged();
    }

    private void showUnLockAlert(final int resId) {
        Dia_UnLock_ADS dia = new Dia_UnLock_ADS(this);
        dia.setTopSrc(resId);
        dia.setResBitmap(CmecyTools.readBitMap(this, dataCru.getLog()));
        dia.setCanceledOnTouchOutside(false);
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
        dia.show();
    }


    private void addImage(String info, List<Integer> color, int pos, int tab) {
        // Each drawn layer becomes one PeopleInfo with its position, colour, tab and image.
        // delImage, setColImage and getColorValue search list by that position.
        list.add(new PeopleInfo(pos, color, tab, info));
    }

    private void resetImage() {
        list.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        L.e("onPageScrollStateChanged", state + "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        L.e("onPageScrolled", position + "," + positionOffset + "," + positionOffsetPixels);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void setColorChange(List<Integer> cscolor, List<Integer> senceValue) {
        // Colours from the picker dialog go to the layers of the item clicked last (dataCru), not
        // to the senceValue passed in, on the current page.
        setColor(cscolor, null, null, getSenceValue(), 0, pageSelectedIndex);
    }

    public void wallpaperBtn() {

        final Timer timer = new Timer();
        // A Timer scheduled with delay 0 runs at once on its own thread, so setBitmap stays off
        // the UI thread. Cancelling first ends the timer thread after this run. The toast is
        // posted back to the UI thread, and IO or null failures are only printed.
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                WallpaperManager manager = WallpaperManager.getInstance(MengActivity2.this);
                try {
                    manager.setBitmap(face.getBitmap());
                    faceBG.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.setWallpaper), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, 0);
    }

}
