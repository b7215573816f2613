/*
 * Runs a doll dress-up editor screen: a top canvas drawn by a FaceChangView and a lower tab strip
 * with a ViewPager of item grids built from asset JSON. Item taps, random and reset actions and
 * saved snapshots all go through addSences, which records each part in the static PeopleInfo list
 * and sends it to the canvas or, for scene 0, to the background. The list is written by
 * PropertiesConfig under a key (the save path, or "temp" on stop) and read back by addEditPeople
 * to rebuild a figure. Locked items are unlocked by spending a stored coin or by watching a
 * rewarded video ad, and each unlock is stored as an UnLock1DataSupport record.
 */
package com.lorvotor.doll.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lorvotor.doll.bean.UnLock1DataSupport;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class MengActivity1 extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener,
		RewardedVideoAdListener, OnSelectColorChange {
	/**
	 * Icon value of the background tab's first entry; when addSences gets it at scene 0 it opens
	 * the image picker instead of drawing.
	 */
	public static final String AddIconString = "my_wp_add1";
	private static final int REQUEST_CODE_CAMERA = 12;
	/**
	 * Request code for the image picker; its result list under "result" replaces the background.
	 */
	private static final int REQUEST_CODE_AVATAR = 11;
	/**
	 * Static, so the canvas views are shared by every instance of this activity and outlive a
	 * single one; onDestroy clears them.
	 */
	private static ImageView faceView;
	private static FaceChangView face;
	private String rootPath;
	private GestureDetector mGestureDetector;
	private LinearLayout linearLayout;
	private ViewPageAdapter viewPageAdapter;

	private ViewPager viewPage;
	private RelativeLayout faceBG;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Tab icons indexed by tab position; each has the view id IdTabStart plus its index.
	 */
	private ImageView[] ivs;
	/**
	 * Scene position of the part last added, or of the current page's fragment; getColorValue
	 * looks it up in list.
	 */
	private int posSences = -1;

	private RelativeLayout relativeLayout;

	private Boolean isEdited = true;
	/**
	 * Default parts read from the config's def section; getLayoutList appends to it and resetBtn
	 * draws them.
	 */
	private ArrayList<ConfigTabFromData.ItemsBean.DefBean> defList = new ArrayList<ConfigTabFromData.ItemsBean.DefBean>();
	private ArrayList<LayoutNode> layoutList = new ArrayList<LayoutNode>();
	/**
	 * Tab index whose icon now shows the pressed "_p" image; setPageChangState restores its normal
	 * image before moving on.
	 */
	private int selectItem = 0;
	/**
	 * The icon view that currently shows the pressed image.
	 */
	private ImageView vPreIcon;
	private ImageView shop;

	/**
	 * One record per scene position describing what is drawn there; static, so it is shared across
	 * instances, and it is emptied by resetImage and in onDestroy.
	 */
	private static ArrayList<PeopleInfo> list = new ArrayList<PeopleInfo>();
	/**
	 * Set when a tab icon is tapped so that the next onPageSelected skips its scrollTo call once.
	 */
	private Boolean isCilikItem = false;

	private SoundPool soundPool;
	private int soundIdUnLocked;
	private int soundId;
	private SharedPreferences sp;
	private MediaPlayer bgMp3;
	private Boolean bgIsSong = false;
	private AdaptScreenUtils ads;
	private ImageView arcItemView;
	/**
	 * Key of the snapshot being edited; the save button reuses it as the save path, so saving
	 * writes back to the same path.
	 */
	private String key = null;
	/**
	 * Id ranges: the top buttons get 1001 to 1003 and the tab icons 3000 upward, which is how
	 * onClick tells them apart.
	 */
	private final int IdTopStart = 1000;
	private final int IdTabStart = 3000;
	public static final int CROPCODE = 2;
	public static final int EDITCODE = 1;

	/**
	 * True when started with the fromMain extra; it decides which intent extras choose the first
	 * figure.
	 */
	private Boolean fromMain = false;
	/**
	 * Finger positions on the canvas; the drag offset is the end point minus the start point.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null keeps FragmentActivity from restoring saved fragments; the pager builds
		// fresh ones and onRestoreInstanceState replays the figure later.
		super.onCreate(null);
		setContentView(R.layout.activity_meng);
		L.e("" + getClass().toString(), "onCreate");

		// Registers for ItemSelectEvent; onDestroy unregisters.
		EventBus.getDefault().register(this);
		rootPath = Utils.getFilesDirPath(getApplicationContext());
		rootPath = rootPath + "/myFace";
		// Pool of up to four simultaneous streams for the click and unlock sounds.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 2);
		soundId = soundPool.load(this, R.raw.ding, 1);
		soundIdUnLocked = soundPool.load(this, R.raw.unlock_ok, 1);
		sp = this.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		// Background music is on unless the stored flag turns it off; onResume starts it only when
		// this is true.
		bgIsSong = sp.getBoolean("bgIsSong", true);
		bgMp3 = MediaPlayer.create(this, R.raw.gmbg);
		bgMp3.setLooping(true);

		// initView must run before initViewPage, which fills the linearLayout and viewPage that
		// initView creates.
		initView();

		initViewPage();

		// Loading starts at once so an ad may be ready by the time a locked item is tapped.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd();

		// Resets the shared retry counter so this screen gets a full set of load retries.
		GoogleAdMobleAdsUtils.mVideoAdRequestFailNum = 0;
	}

	/**
	 * 记录触摸位置，抬起时在触点处发射粒子效果
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			L.e("ACTION_DOWN" + "==" + "moveTopIcon" + "--x:" + event.getRawX()
					+ ",y:" + event.getRawY() + "," + "x1:" + event.getX()
					+ ",y1:" + event.getY());
			onUserInteraction();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			L.e("ACTION_MOVE" + "==" + "moveTopIcon" + "--x:" + event.getRawX()
					+ ",y:" + event.getRawY() + "," + "x1:" + event.getX()
					+ ",y1:" + event.getY());
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			L.e("ACTION_UP" + "==" + "moveTopIcon" + "--x:" + event.getRawX()
					+ ",y:" + event.getRawY() + "," + "x1:" + event.getX()
					+ ",y1:" + event.getY());

			// On each finger lift, stars burst from the raw screen point: at most 1000 particles
			// living 300 ms each, emitted at 200 per second for 200 ms.
			ParticleSystem particleSystems = new ParticleSystem(this, 1000,
					R.mipmap.star_pink, 300);
			particleSystems.setSpeedModuleAndAngleRange(0.05f, 0.2f, 0, 360)
					.setRotationSpeed(30).setAcceleration(0f, 90)
					.emit((int) event.getRawX(), (int) event.getRawY(), 200,
							200);
		}
		// The event still reaches the normal view hierarchy first; onTouchEvent runs only if
		// nothing there consumes it.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		rewardedVideoAd.pause(this);
		L.e("" + getClass().toString(), "onPause");
		bgMp3.pause();
	}

	@Override
	protected void onResume() {
		L.e("" + getClass().toString(), "onResume");
		rewardedVideoAd.resume(this);
		if (bgIsSong) {
			bgMp3.start();
		}

		// The shop icon shows its active image only when more than 3600 seconds have passed since
		// the stored preClickTime; a stamp two hours old gives 7200 and the active image. The shop
		// button in onClick uses the same test.
		float preTime = sp.getFloat("preClickTime", 0);
		long s = System.currentTimeMillis();
		float aFloat = (s - preTime) / 1000;
		if (aFloat > 3600) {
			shop.setImageResource(R.mipmap.meng1_act_shop);
		} else {
			shop.setImageResource(R.mipmap.meng1_act_shop_un);
		}
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		L.e(getClass().toString(), "onRestoreInstanceState:" + 11111111111111l);
		// After a restore, the first delayed step selects tab 0 and redraws the "temp" snapshot
		// that onStop wrote; the second, 200 ms later, reselects the tab the pager is on.
		relativeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ivs[0].performClick();
				moveFocus(0);
				addEditPeople("temp");
			}
		}, 500);
		relativeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ivs[viewPage.getCurrentItem()].performClick();
				moveFocus(viewPage.getCurrentItem());
			}
		}, 700);
		this.getSupportFragmentManager().getFragments().clear();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		L.e(getClass().toString(), "onSaveInstanceState:" + 11111111111111l);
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
		// The current figure is saved under "temp" on every stop so that a restore can rebuild it.
		try {
			PropertiesConfig.getInstance(getApplicationContext()).write(
					"temp", list);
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
		// Because list is static, it has to be emptied here or the next instance would start with
		// these parts.
		list.clear();
		bgMp3.release();
		soundPool.release(); // 释放音效池资源
		faceView.setImageBitmap(null);
		face.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker may return several paths; each one replaces the background in turn, so the
		// last one wins.
		if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
			if (data != null) {
				ArrayList<String> pathList = data
						.getStringArrayListExtra("result");
				for (String path : pathList) {
					replaseBackground(path);
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("result");
				replaseBackground(path);
			}
		}

		// Handled separately from the picker results above; EDITCODE acts whenever data is
		// present, even without RESULT_OK.
		switch (requestCode) {
		case EDITCODE:
			if (data != null) {
				// "Key" in the extras names the snapshot; a lowercase "key" extra equal to
				// "random" asks for a random figure instead.
				final String key1 = data.getExtras().getString("Key");

				final String random = data.getStringExtra("key");
				// The rebuild runs from the canvas view's message queue 20 ms later rather than
				// inside the result callback.
				faceView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if ("random".equals(random)) {
							randomBtn(null);
						} else {
							addEditPeople(key1);
						}
					}
				}, 20);
			}
			break;

		case CROPCODE:
			// CROPCODE needs RESULT_OK and reads the cropped file from the "path" extra.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Photo cropped!", Toast.LENGTH_LONG)
						.show();
				Bundle bundle = data.getExtras();
				final String path = bundle.getString("path");
				Toast.makeText(this, "Photo:" + path, Toast.LENGTH_LONG).show();
				faceView.postDelayed(new Runnable() {
					@Override
					public void run() {
						replaseBackground(path);
					}
				}, 20);

				Log.d("Activity", "Crop Uri in path: data");
			}
			break;

		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ItemSelectEvent event) {
		// Both names hold the same key, so a key equal to "random" draws a random figure and any
		// other key loads that saved snapshot.
		final String key1 = event.getKey();
		final String random = event.getKey();
		faceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("random".equals(random)) {
					randomBtn(null);
				} else {
					addEditPeople(key1);
				}
			}
		}, 20);
	}

	/**
	 * Rebuilds the canvas from the snapshot stored under key1 and remembers the key for saving.
	 */
	private void addEditPeople(String key1) {
		key = key1;
		// History, the canvas and list are cleared first, so nothing of the previous figure
		// survives.
		listActionPres.clear();
		listActions.clear();
		face.clear();
		resetImage();
		L.e("addEditPeople0", ":" + key1);
		try {
			// Replaces the static list with the stored one; an IOException, ClassNotFoundException
			// or NullPointerException anywhere in this block leads to an empty list and the
			// defaults from resetBtn.
			list = (ArrayList<PeopleInfo>) PropertiesConfig.getInstance(
					getApplicationContext()).read(key1);
			// One timestamp is shared by every part of this rebuild.
			long s = System.currentTimeMillis();
			for (int j = 0; j < list.size(); j++) {
				PeopleInfo people = list.get(j);
				L.e("addEditPeople1", j + "," + people.sencePos + ","
						+ (people.colorFrom != null) + "," + people.movedX + ","
						+ people.movedY + "," + people.Filename);
				if (people.colorTo != null) {
					L.e("addEditPeople2", j + "," + people.sencePos + ","
							+ (people.colorTo != null) + ","
							+ (people.sences != null) + "," + people.tabPos
							+ "," + people.Filename);
				}
				// addSences calls addImage, which finds this same entry by sencePos and updates it
				// in place, so the loop neither grows nor shrinks list.
				addSences(people.Filename, people.colorFrom, people.sencePos,
						people.tabPos, s);
			}
			// Positions are restored only after every part is on the canvas, and colours only
			// after that.
			face.setMoveInfo(list);
			for (int j = 0; j < list.size(); j++) {
				PeopleInfo people = list.get(j);
				L.e("addEditPeople3", j + "," + people.sencePos + ","
						+ (people.colorTo != null) + ","
						+ (people.sences != null) + "," + people.tabPos + ","
						+ people.Filename);
				// Only entries that carry both a colour and a set of scenes are recoloured.
				if (people.colorTo != null && people.sences != null) {
					setColor(people.colorTo, people.colorTos, people.colorFile,
							people.sences, people.sencePos, people.tabPos);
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
		// Recomputes posSences for the current page and tells the adapter which items are
		// selected.
		moveFocus(viewPage.getCurrentItem());
		viewPageAdapter.setSelecteds(list);
	}

	/**
	 * Copies the picked picture into the app's background folder under a name of the form bg
	 * followed by the current milliseconds and .jpg.
	 */
	private void replaseBackground(String path) {
		String copyFilePath = Utils.getMyBgPath(this)
				+ "/bg"
				+ System.currentTimeMillis()
				+ ".jpg";

		File file2 = new File(copyFilePath);
		File file1 = new File(path);
		// If the copy reports failure, nothing changes.
		if (!FileUtils.copyFile(file2, file1))
			return;
		long s = System.currentTimeMillis();
		// Scene 0 is the background slot, so addSences calls face.setBackground rather than
		// drawing a part.
		addSences(copyFilePath, null, 0, pageSelectedIndex, s);
		// The copy also appears as a new entry in the background tab.
		viewPageAdapter.addBgData(copyFilePath);
	}

	public void initView() {
		setContentView(R.layout.activity_meng);
		LinearLayout linearLayout01 = (LinearLayout) $(R.id.LinearLayout01);
		relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(Color.WHITE);

		ads = new AdaptScreenUtils(this);
		GoogleAdMobleAdsUtils.loadBinnerAd(this);
		// mBit reduces to W * 800 / H; on a 1080 x 1920 screen it is 1080 * 800 / 1920 = 450, so
		// the canvas block gets height 450 and the tab block below gets 800 - 450 = 350 starting
		// at 450.
		double mBit = 1.0d * ads.getW() * 480 / 480 * 800 / ads.getH();
		faceBG = new RelativeLayout(this);
		ads.addView(faceBG, new int[] { 480, (int) mBit, 0, 0 }, relativeLayout);
		faceBG.setBackgroundColor(Color.parseColor("#FFFDE9"));

		faceView = new ImageView(this);
		faceView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Drag on the canvas: down stores the start point, move sends the running offset and up
		// sends the final offset, all for the scene tips of the page now selected.
		faceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("---action down-----");
					L.e("起始位置为：(" + event.getX() + " , " + event.getY() + ")");
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					System.out.println("---action move-----");
					L.e("移动中坐标为：(" + event.getX() + " , " + event.getY() + ")");
					endX = event.getX();
					endY = event.getY();

					// tips comes from the LayoutNode of the selected page, so a drag moves
					// whatever sits at that page's scene position.
					int tips = layoutList.get(pageSelectedIndex)
							.getTips();
					face.setLcationMove(tips, pageSelectedIndex, endX
							- startX, endY - startY);
					break;
				case MotionEvent.ACTION_UP:
					System.out.println("---action up-----");
					L.e("最后位置为：(" + event.getX() + " , " + event.getY() + ")");
					int tipsEnd = layoutList.get(pageSelectedIndex)
							.getTips();
					// endX and endY hold the last move point; if a touch ends without any move,
					// they still hold the values from the previous gesture.
					face.setLcationEnd(tipsEnd, pageSelectedIndex, endX
							- startX, endY - startY);
					break;
				}
				// Returning true keeps the canvas receiving the rest of the gesture.
				return true;// 表示对事件的响应处理结束
			}
		});
		RelativeLayout.LayoutParams ps1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		faceBG.addView(faceView, ps1);

		face = new FaceChangView(getApplicationContext());
		face.setShowView(faceView);
		File file = new File(rootPath);
		Boolean isMadePath = false;
		if (file.list() != null) {
			isMadePath = file.list().length > 0;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.viewpge_tab_select, null);
		viewPage = (ViewPager) view.findViewById(R.id.viewPager);
		horizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView1);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		ads.addView(view, new int[] { 480, 800 - (int) mBit, 0, (int) mBit },
				relativeLayout);
		// The gesture detector drives the tab strip from touches on the pager; see onTouch.
		mGestureDetector = new GestureDetector(MengActivity1.this,
				new BouncyGestureListener(horizontalScrollView));
		viewPage.setOnTouchListener(this);

		// This local shop shadows the field until it is copied into it below, and onResume relies
		// on that field.
		ImageView shop = createImage(IdTopStart + 1, R.mipmap.meng1_act_shop,
				this);
		ImageView random = createImage(IdTopStart + 2,
				R.mipmap.meng1_act_random, this);
		ImageView next = createImage(IdTopStart + 3, R.mipmap.meng1_act_next,
				this);

		ads.addView(shop, new int[] { 56, 56, 10, 5 }, relativeLayout);
		ads.addView(random, new int[] { 56, 56, 414, 5 }, relativeLayout);
		ads.addView(next, new int[] { 49, 34, 430, 228 }, relativeLayout);
		// Each label shares its button's rectangle and is added after it, so it is laid over the
		// button.
		ads.addView(word(R.string.word_shop), new int[] { 56, 56, 10, 5 }, relativeLayout);
		ads.addView(word(R.string.word_random), new int[] { 56, 56, 414, 5 }, relativeLayout);
		ads.addView(word(R.string.word_next), new int[] { 49, 34, 430, 228 }, relativeLayout);

		this.shop = shop;
		linearLayout01.addView(relativeLayout);
	}

	/**
	 * Builds a top button with the given id, image and click listener.
	 */
	private ImageView createImage(int t, int resId, View.OnClickListener c) {
		ImageView add = new ImageView(this);
		add.setId(t);
		add.setOnClickListener(c);
		add.setImageResource(resId);
		return add;
	}

	private void initViewPage() {
		// Parsing the config also fills defList, randomList and randomTabList.
		layoutList = getLayoutList("config1.json");
		ivs = new ImageView[layoutList.size()];
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < layoutList.size(); i++) {
			View view = inflater.inflate(R.layout.layer_button, null);
			view.setBackgroundColor(Utils.getColor(this, R.color.colorMengTabbg));

			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			// Tab icon ids start at IdTabStart so that onClick and setPageChangState can map an id
			// back to a tab index.
			imageView.setId(i + IdTabStart);

			Bitmap bitmap = CmecyTools.readBitmapFromAsset(this, layoutList.get(i).getLog());
			imageView.setImageBitmap(bitmap);
			((TextView) view.findViewById(R.id.word)).setText(layoutList.get(i).getWord());
			ivs[i] = imageView;
			imageView.setOnClickListener(this);

			linearLayout.addView(view);
			// Tab 0 starts as the selected icon; the delayed task below gives it its pressed
			// image.
			if (i == 0) {
				vPreIcon = imageView;
			}
		}

		ArrayList<String> listUnLock = new ArrayList<>();
		// Names of every unlocked item, newest first, so the adapter can show them unlocked.
		List<UnLock1DataSupport> all = UnLock1DataSupport.order("unLockTime desc")
				.find(UnLock1DataSupport.class);
		for (int i = 0; i < all.size(); i++) {
			listUnLock.add(all.get(i).getName());
		}
		viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(),
				this, this, layoutList);
		viewPageAdapter.setListUnLock(listUnLock);
		viewPage.setOnPageChangeListener(this);
		viewPage.setAdapter(viewPageAdapter);

		final Intent intent = getIntent();
		fromMain = intent.getBooleanExtra("fromMain", false);

		// The first figure is drawn 150 ms later from the pager's queue. Without fromMain, a "key"
		// extra of "random" gives a random figure and anything else the defaults. With fromMain,
		// "create" gives the defaults, "random" a random figure, and otherwise the snapshot under
		// "Key" is loaded.
		viewPage.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = CmecyTools.readBitmapFromAsset(MengActivity1.this, layoutList.get(0).getLog()
						.replace(".png", "_p.png"));
				vPreIcon.setImageBitmap(bitmap);
				if (!fromMain) {
					String random = intent.getStringExtra("key");
					if ("random".equals(random)) {
						randomBtn(null);
					} else {
						resetBtn(null);
					}

				} else {
					String key = intent.getExtras().getString("Key");
					String create = intent.getStringExtra("create");
					String random = intent.getStringExtra("random");
					if ("create".equals(create)) {
						resetBtn(null);
					} else if ("random".equals(random)) {
						randomBtn(null);
					} else {
						addEditPeople(key);
					}
				}
			}
		}, 150);
	}

	/**
	 * Redraws the default figure from defList: each default and its sub-items go to the tab index
	 * parsed from the def's tab string, all sharing one timestamp.
	 */
	public void resetBtn(View view) {
		listActionPres.clear();
		listActions.clear();
		resetImage();
		face.clear();
		long s = System.currentTimeMillis();
		for (int i = 0; i < defList.size(); i++) {
			ConfigTabFromData.ItemsBean.DefBean defBean = defList.get(i);
			// Integer.parseInt throws if a def's tab is not a number.
			Integer tabPos = Integer.parseInt(defBean.getTab());
			addSences(defBean.getIcon(), defBean.getColor(), defBean.getTips(),
					tabPos, s);

			ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean> listBeen = (ArrayList<ConfigTabFromData.ItemsBean.DefBean.ItemBean>) defBean
					.getItem();
			if (listBeen != null && listBeen.size() > 0) {
				for (int j = 0; j < listBeen.size(); j++) {
					ConfigTabFromData.ItemsBean.DefBean.ItemBean defBean1 = listBeen
							.get(j);
					addSences(defBean1.getIcon(), defBean1.getColor(), defBean1
							.getTips(), tabPos, s);
				}
			}
		}
		face.Draw();

		viewPageAdapter.setSelecteds(list);
	}

	/**
	 * Picks one random item for each tab listed in randomTabList and adds it together with its
	 * sub-parts.
	 */
	public void randomBtn(View view) {
		L.e("getIconArray11", "randomBtn" + ":0");
		isEdited = true;
		listActionPres.clear();
		listActions.clear();
		face.clear();
		resetImage();
		long s = System.currentTimeMillis();

		for (int j = 0; j < randomList.size(); j++) {
			ArrayList<DataNode> imageList = randomList.get(j);
			int tabPos = randomTabList.get(j);
			// Index 0 of the background tab is the add-picture entry with tips 0, so a draw of 0
			// there is moved to 1 to keep the picker from opening; on that tab, nextInt returning
			// 0 gives the first real background.
			int position = random.nextInt(imageList.size());
			if (position == 0) {
				DataNode tip = imageList.get(position);
				if (tip.getTips() == 0) {
					position = 1;
				}
			}
			{
				DataNode data = imageList.get(position);

				addSences(data.getIcon(), data.getColorNode(), data.getTips(),
						tabPos, s);

				ArrayList<DataNode> list1 = data.getDataNode();
				if (list1 != null && list1.size() > 0) {
					for (int i = 0; i < list1.size(); i++) {
						DataNode node = list1.get(i);
						addSences(node.getIcon(), node.getColorNode(),
								node.getTips(), tabPos, s);
						L.e("onItemClick4", i + "," + node.toString());
					}
				}
			}
		}
		viewPageAdapter.setSelecteds(list);
	}

	/**
	 * Saves the figure: positions from the canvas are copied into list, list is written with the
	 * image path as its key, then the bitmap is written to that path.
	 */
	protected void savePath(String faceImagePath) {
		try {
			face.getMoveInfo(list);
			PropertiesConfig.getInstance(getApplicationContext()).write(
					faceImagePath, list);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utils.saveImagePNG(face.getBitmap(), faceImagePath);
		final String path = faceImagePath;
		// The gallery insert runs on a separate thread, and its result is ignored.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				saveImageToGallery(MengActivity1.this, path);
			}
		});
		thread.start();

	}

	/**
	 * Adds the file to the device gallery and asks the media scanner to index it; any exception
	 * gives false.
	 */
	protected Boolean saveImageToGallery(Context context, String path) {
		Boolean isOk = true;
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					path, "photo" + System.currentTimeMillis() + ".jpg", null);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ path)));
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Save dialog: both choices show an interstitial and open MengActivity2 when it closes; only
	 * save stores the figure and sets RESULT_OK.
	 */
	private void showSaveedAlert() {
		Dia_save dialog = new Dia_save(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					GoogleAdMobleAdsUtils.showInterstitial(
							MengActivity1.this, null, 0, 1.3d, 1.5d,
							new MyAdListener() {
								@Override
								public void onAdClosed() {
									toNextActivity(MengActivity1.this,
											MengActivity2.class);
									finish();
								}
							});
					break;
				case R.id.save:
					// An edited snapshot is saved back under its own key; a new figure gets a
					// fresh path in rootPath.
					if (key != null) {
						savePath(key);
					} else {
						savePath(rootPath + "/" + "photo" + System.currentTimeMillis() + ".jpg");
					}
					GoogleAdMobleAdsUtils.showInterstitial(MengActivity1.this, null, 0, 1.3d,
							1.5d, new MyAdListener() {
								@Override
								public void onAdClosed() {
									toNextActivity(MengActivity1.this, MengActivity2.class);
									setResult(RESULT_OK);
									finish();
								}
							});
					break;
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		});
		dialog.show();
	}

	@SuppressLint("ResourceType")
	@Override
	public void onClick(View v) {
		soundPool.play(soundId, 1, 1, 0, 0, 1);
		// Tab ids are 3000 and up, so pos is the id modulo 1000; id 3002 gives tab 2. Ids from
		// 1000 to 2999 are the top buttons.
		if (v.getId() >= IdTabStart) {
			int pos = v.getId() % IdTopStart;
			isCilikItem = true;
			viewPage.setCurrentItem(pos);
		} else if (v.getId() >= IdTopStart) {
			switch (v.getId()) {
			case IdTopStart + 1:
				// The shop opens, after an interstitial, only when more than an hour has passed
				// since the stored preClickTime; otherwise the tap only plays the sound.
				float preTime = sp.getFloat("preClickTime", 0);
				long s = System.currentTimeMillis();
				float aFloat = (s - preTime) / 1000;
				if (aFloat > 3600) {
					GoogleAdMobleAdsUtils.showInterstitial(
							MengActivity1.this, null, 0, 1.5d, 1.5d,
							new MyAdListener() {
								@Override
								public void onAdClosed() {
									toNextActivity(MengActivity1.this,
											LotteryActivity.class);
								}
							});
				}

				break;
			case IdTopStart + 2:

				randomBtn(v);
				break;
			case IdTopStart + 3:
				showSaveedAlert();
				break;
			}
		}
		Log.i("wp==", "View ID: " + v.getId());
	}

	/**
	 * Records a part in list and sends it to the canvas; scene 0 is the background.
	 */
	private void addSences(String file, List<Integer> col, int pos, int tabPos,
			long s) {
		L.e("addSences", file + "," + "sencePos:" + pos + "," + "tabPos:"
				+ tabPos);
		// Remembers the scene so that getColorValue reports its colour.
		posSences = pos;
		addImage(file, col, pos, tabPos);
		if (pos == 0) {
			// The add-picture entry opens the picker; the picked file arrives in onActivityResult.
			if (file.equals(AddIconString)) {
				selectAndCropImage();
			} else {
				face.setBackground(file);
			}
		} else {
			face.addSenceDraw(file, col, pos, tabPos, s);
		}
	}

	/**
	 * Opens the image selector for one picture; cropping and the camera option are turned on only
	 * if the device has a camera.
	 */
	private void selectAndCropImage() {
		Boolean isSupport = isSupportCamera();
		ISListConfig config = new ISListConfig.Builder()
				.multiSelect(false)
				.rememberSelected(false)
				.btnBgColor(Color.GRAY)
				.btnTextColor(Color.BLACK)
				.statusBarColor(
						this.getResources().getColor(
								android.R.color.darker_gray))
				.title(getString(R.string.ImageSelectTitle)).titleColor(Color.BLACK)
				.titleBgColor(this.getResources().getColor(android.R.color.darker_gray))
				.allImagesText(getString(R.string.ImageSelectAllImage))
				.cropSize(
						FaceChangView.getWantH(),
						FaceChangView.getWantW(),
						FaceChangView.getWantH(),
						FaceChangView.getWantW())
				.needCrop(isSupport).needCamera(isSupport).maxNum(4).build();
		ISNav.getInstance().toListActivity(this, config, REQUEST_CODE_AVATAR);
	}

	private Boolean isSupportCamera() {
		Boolean isSupport = false;
		PackageManager pm = this.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			isSupport = true;
			Log.i("camera", "support");
		} else {
			isSupport = false;
			Log.i("camera", "non-support");
		}
		return isSupport;
	}

	/**
	 * Removes a part from the canvas and its record from list.
	 */
	private void deleteSences(int pos, int tabPos) {
		face.deleteSence(pos, tabPos);
		delImage(pos);
	}

	/**
	 * Updates or inserts by scene position: an existing record gets the new file and base colour
	 * and keeps its tab and any applied colour; otherwise a new record is appended. A second item
	 * added at scene 5 overwrites the first one's record.
	 */
	private void addImage(String file, List<Integer> col, int sencePos,
			int tabPos) {
		Boolean isFiledRecord = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSencePos() == sencePos) {
				list.get(i).setFilename(file);
				list.get(i).setColorFrom(col);
				isFiledRecord = true;
				break;
			}
		}
		if (!isFiledRecord) {
			list.add(new PeopleInfo(sencePos, col, tabPos, file));
		}
	}

	/**
	 * 删除指定场景位置的元素
	 */
	private void delImage(int sencePos) {
		// Only the first record at that scene is removed.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSencePos() == sencePos) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * Stores the applied colour on every record whose scene is in sences, so that it is saved and
	 * reapplied by addEditPeople.
	 */
	private void setColImage(List<Integer> col, List<List<Integer>> cols,
			List<Integer> sences, int sencePos, int tabPos) {
		for (int p = 0; p < list.size(); p++) {
			if (sences.contains(list.get(p).getSencePos())) {
				list.get(p).setColorTo(col);
				list.get(p).setColorTos(cols);
				list.get(p).setSences(sences);
			}
		}
	}

	/**
	 * Returns the colour applied at posSences, or null if no record there has one.
	 */
	@Override
	public List<Integer> getColorValue() {
		for (int i = 0; i < list.size(); i++) {
			PeopleInfo peopleInfo = list.get(i);
			if (peopleInfo.getSencePos() == posSences) {
				return peopleInfo.getColorTo();
			}
		}
		return null;
	}

	@Override
	public List<Integer> getSenceValue() {
		// Scenes of the last tapped item, or null before any tap.
		if (dataCru != null) {
			return dataCru.getSenceNode();
		}
		return null;
	}

	/**
	 * Applies a colour only when the canvas holds at least one of the target scenes, and shows a
	 * toast otherwise; callers pass nulls to clear a colour.
	 */
	public void setColor(List<Integer> col, List<List<Integer>> cols,
			String fileName, List<Integer> sences, int pos, int tabPos) {
		L.e("onItemClick5", "posSence:" + pos + "," + "TabPos:" + tabPos + ","
				+ "containsTab:" + face.containsSences(sences));
		if (face.containsSences(sences)) {
			isEdited = true;

			face.setColors(col, cols, fileName, sences, pos, tabPos);
			setColImage(col, cols, sences, pos, tabPos);
		} else {
			Toast.makeText(getApplicationContext(),
					this.getResources().getString(R.string.Toast_noChangColor),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		L.e("onPageScrollStateChanged", "" + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		L.e("onPageScrolled", position + ","
				+ positionOffset + "," + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		L.e("onPageSelected", position + " s,s " + isCilikItem);
		pageSelectedIndex = position;
		// A tab tap sets isCilikItem, so only swipes scroll the tab strip here.
		if (isCilikItem) {
			isCilikItem = false;
		} else {
			scrollTo(position);
		}

		// Updates the tab icons first, then posSences.
		setPageChangState(position);
		moveFocus(position);
	}

	private void moveFocus(int position) {
		// A colour page has no scene of its own, so the page before it supplies the tips; colour
		// page 4 uses the fragment of page 3.
		Boolean isColor = viewPageAdapter.getIsColor(position);
		if (isColor) {
			position = position - 1;
		}
		Fragment fragment = viewPageAdapter.getItem(position);
		if (fragment instanceof ImageViewFragment) {
			posSences = ((ImageViewFragment) fragment).getTips();
		}
	}

	/**
	 * Restores the previous tab's normal icon and gives the new tab its pressed image, where x.png
	 * becomes x_p.png.
	 */
	private void setPageChangState(int position) {
		ImageView imageView = (ImageView) findViewById(position + IdTabStart);
		Bitmap bitmap = CmecyTools.readBitmapFromAsset(this, layoutList.get(
				selectItem).getLog());
		vPreIcon.setImageBitmap(bitmap);
		vPreIcon.setBackground(null);
		selectItem = position;
		vPreIcon = imageView;
		Bitmap bitmap1 = CmecyTools.readBitmapFromAsset(this, layoutList.get(
				position).getLog().replace(".png", "_p.png"));
		imageView.setImageBitmap(bitmap1);
	}

	/**
	 * Scrolls the tab strip so this tab sits at the left edge, treating every tab as this one's
	 * width: with 160 px tabs, tab 3 gives x = 480 and the strip moves by 480 minus the current
	 * scroll.
	 */
	private void scrollTo(int position) {

		View view = findViewById(position + IdTabStart);
		view.measure(0, 0);
		int x = view.getMeasuredWidth() * (position % 100);
		horizontalScrollView.smoothScrollBy(
				x - horizontalScrollView.getScrollX(), 0);
	}

	/**
	 * Reads assets xml/<name> and returns one LayoutNode per tab item. Along the way it sets the
	 * canvas's scene constants, appends the defaults to defList and fills the random lists.
	 */
	private ArrayList<LayoutNode> getLayoutList(String name) {

		ArrayList<LayoutNode> layoutNodes = new ArrayList<LayoutNode>();
		ArrayList<String> layoutInt = new ArrayList();
		try {
			String str = AssetUtils.getStringFromAssets(MengActivity1.this,"xml/" + name);
			ConfigTabFromData configTabFromData = ConfigTabFromData.objectFromData(str);
			ConfigTabFromData.ItemsBean itemsBean = configTabFromData
					.getItems();

			FaceChangView.setInitSencePos(itemsBean.getSencePosYanBai(),
					itemsBean.getSencePosYanZhu(),
					itemsBean.getSencePosAndColoursImage(),
					itemsBean.getListFairbChange(),
					itemsBean.getListFairbChangeHsb());

			List<ConfigTabFromData.ItemsBean.DefBean> defBeen = itemsBean
					.getDef();
			defList.addAll(defBeen);

			// Distinct tab strings used by the defaults, in the order first seen.
			for (int j = 0; j < defList.size(); j++) {
				if (!layoutInt.contains(defList.get(j).getTab())) {
					layoutInt.add(defList.get(j).getTab());
				}
			}
			List<ConfigTabFromData.ItemsBean.ItemBeanX> ItemBeanXes = itemsBean
					.getItem();
			L.e("getIconArray", "path:xml/" + name);
			L.e("getIconArray", "lenght:" + defBeen.size());
			for (int i = 0; i < ItemBeanXes.size(); i++) {
				ConfigTabFromData.ItemsBean.ItemBeanX itemBeanX = ItemBeanXes
						.get(i);
				L.e("getIconArray", "Node:" + i + "," + "Title:"
						+ itemBeanX.getTitle() + "," + "Icon:"
						+ itemBeanX.getIcon());

				LayoutNode Node = new LayoutNode();
				Node.setTitle(itemBeanX.getIcon());
				Node.setIcon(itemBeanX.getIcon());
				Node.setWord(itemBeanX.getTitle());
				Node.setLog(itemBeanX.getLog());
				Node.setNextUrl(itemBeanX.getNexturl());
				Node.setEdit(Boolean.parseBoolean(itemBeanX.getEdit()));
				Node.setDelete(Boolean.parseBoolean(itemBeanX.getDelete()));
				Node.setTips(Integer.parseInt(itemBeanX.getTips()));
				// The layer is the node's index, the same number its tab id and page use.
				Node.setLayer(i);
				layoutNodes.add(Node);
			}

			// For each default tab string, the node with that index gets its item list loaded, and
			// randomList and randomTabList stay aligned index by index; defaults on tabs "0" and
			// "2" give two random lists, for pages 0 and 2.
			for (int i = 0; i < layoutInt.size(); i++) {
				String tab = layoutInt.get(i);
				for (int j = 0; j < layoutNodes.size(); j++) {
					if (tab.equals("" + j)) {
						L.e("getIconArray11", "TabPos:" + j);
						randomList.add(getDataImageTab(layoutNodes.get(j)));
						randomTabList.add(j);
					}
				}
			}

		} catch (IOException e) {
			// Any failure is only logged; the nodes parsed so far are returned, possibly none.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layoutNodes;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the pager: down falls through into the up case, so both snap the strip to
		// selectItem * 80 dp (tab 3 gives 240 dp in pixels); other actions go to the gesture
		// detector.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

		case MotionEvent.ACTION_UP:
			int wVal = DisplayUtil.dip2px(getApplication(), 80) * selectItem;
			horizontalScrollView.smoothScrollTo(wVal, 0);
			return super.onTouchEvent(event);
		default:
			return mGestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Item last tapped in a grid; unLock, the unlock dialogs and getSenceValue read it.
	 */
	private DataNode dataCru = null;
	/**
	 * Per-tab item lists used by randomBtn, paired with the tab indexes in randomTabList.
	 */
	private ArrayList<ArrayList<DataNode>> randomList = new ArrayList<ArrayList<DataNode>>();
	private ArrayList<Integer> randomTabList = new ArrayList<Integer>();
	/**
	 * Snapshots of list taken before each grid tap; cleared on every rebuild.
	 */
	private ArrayList<ArrayList<PeopleInfo>> listActions = new ArrayList<ArrayList<PeopleInfo>>();
	private ArrayList<ArrayList<PeopleInfo>> listActionPres = new ArrayList<ArrayList<PeopleInfo>>();
	private Random random = new Random();
	/**
	 * Page now shown; onPageSelected keeps it current.
	 */
	private int pageSelectedIndex = 0;

	/**
	 * Handles a tap in an item grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PuzzleViewAdapter mAdapter = (PuzzleViewAdapter) parent.getAdapter();
		mAdapter.setSelect(position);
		mAdapter.notifyDataSetInvalidated();
		int select = mAdapter.getSelect();
		int preSelect = mAdapter.getPreSelect();
		// Tapping the same cell twice in a row counts as a repeat tap, which removes or clears
		// instead of adding.
		Boolean isClickDoubel = select == preSelect;
		DataNode data = (DataNode) mAdapter.getItem(position);
		dataCru = data;
		int type = mAdapter.getType();
		int tabPos = mAdapter.getTabPos();
		soundPool.play(soundId, 1, 1, 0, 0, 1);
		L.e("onItemClick1", position + "," + data.toString());
		L.e("onItemClick2", position + "," + "Type:" + mAdapter.getType() + ","
				+ "TabPos:" + tabPos + "," + "Tips:" + data.getTips() + ","
				+ "Icon:" + mAdapter.getIcon(position));
		L.e("onItemClick3", position + "," + "Select:" + mAdapter.getSelect()
				+ "," + "PreSelect:" + mAdapter.getPreSelect() + ","
				+ "EnabledDelete:" + mAdapter.isEnabledDelete() + ","
				+ "DoublePress:" + isClickDoubel + ","
				+ "pageSelectedIndex:" + pageSelectedIndex);
		ArrayList<PeopleInfo> peopleInfos = new ArrayList<>();
		// Pulls the current positions from the canvas into list and pushes a copy of each record
		// onto listActions before anything changes.
		face.getMoveInfo(list);
		for (int i = 0; i < list.size(); i++) {
			PeopleInfo peopleInfo = list.get(i);
			peopleInfos.add(peopleInfo.clone());
		}
		listActions.add(peopleInfos);

		if (type == PuzzleViewAdapter.TYPE_IMAGE) {
			// Locked images open the unlock dialog; colour cells are never checked for a lock.
			if (data.isLock()) {
				showUnLock();
			} else {
				onItemClickImage(isClickDoubel, data, position, pageSelectedIndex);
			}
		} else if (type == PuzzleViewAdapter.TYPE_COLOR) {
			onItemClickColor(isClickDoubel, data, position, pageSelectedIndex);
		}
	}

	private void showUnLock() {
		// A load is started if needed, but the dialog is told whether an ad is ready at this
		// moment.
		if (!rewardedVideoAd.isLoaded()) {
			loadRewardedVideoAd();
		}
		Dia_UnLock_Select dia_unLock_select = new Dia_UnLock_Select(this, rewardedVideoAd.isLoaded());
		dia_unLock_select.setResBitmap(CmecyTools.readBitMap(this, dataCru.getLog()));
		dia_unLock_select.setOnClickListener(new UnLockSelect());
		dia_unLock_select.setCanceledOnTouchOutside(false);
		dia_unLock_select.show();
	}

	private void onItemClickImage(Boolean isClickDoubel, DataNode data, int position, int tabPos) {
		isEdited = true;
		L.e("onItemClick9", position + "," + tabPos + "," + data.toString());
		// Items already added can be removed with a repeat tap; other items are always added.
		if (data.getDeleteAdd()) {// 是否添加过?是-可删除取消
			if (isClickDoubel) {
				delDataNodeToSences(data, position, tabPos);
			} else {
				L.e("onItemClick9", position + "," + data.toString());
				System.out.println("data.getType()==1");
				addDataNodeToSences(data, position, tabPos);
			}
		} else {// 否-继续添加
			addDataNodeToSences(data, position, tabPos);
		}
	}

	private void onItemClickColor(Boolean isClickDoubel, DataNode data, int position, int tabPos) {
		// Cell 0 of a colour grid opens the free colour picker, which reports back through
		// setColorChange.
		if (position == 0) {
			Dia_col dia_col = new Dia_col(this, tabPos);
			dia_col.setOnSelectColorChange(this);
			dia_col.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					soundPool.play(soundId, 1, 1, 0, 0, 1);
				}
			});
			dia_col.show();
		} else {
			// A clear.png cell removes the colour from the item's scenes; a repeat tap does the
			// same and also deselects the grid.
			if (data.getLog().endsWith("/clear.png")) {
				setColor(null, null, null, data.getSenceNode(), 0, tabPos);
			} else {
				if (isClickDoubel) {
					setColor(null, null, null, data.getSenceNode(), 0, tabPos);
					initGridViewState(tabPos);
				} else {
					setColor(data.getColorNode(), data.getColorNodes(), data.getLog(), data.getSenceNode(), 0, tabPos);
				}

			}
		}
	}

	/**
	 * Removes the item's main scene and the scene of each sub-part, then deselects the grid.
	 */
	private void delDataNodeToSences(DataNode data, int position, int tabPos) {
		deleteSences(data.getTips(), tabPos);
		ArrayList<DataNode> dataList = data.getDataNode();
		L.e("onItemClick4", position + "," + "list:" + (dataList == null));
		if (dataList != null && dataList.size() > 0) {
			L.e("onItemClick4", position + "," + "list:" + dataList.size());
			for (int i = 0; i < dataList.size(); i++) {
				DataNode node = dataList.get(i);
				deleteSences(node.getTips(), tabPos);
				L.e("onItemClick4", position + "," + node.getTips() + "," + node.toString());
			}
		}
		initGridViewState(tabPos);
	}

	/**
	 * Adds the item and its sub-parts under one timestamp, then removes every scene that
	 * face.getSence returns for that tips, tab and timestamp.
	 */
	private void addDataNodeToSences(DataNode data, int position, int tabPos) {
		long s = System.currentTimeMillis();
		// An item with no icon adds nothing but still goes through the removal step.
		if (data.getIcon() != null && data.getIcon().length() > 0) {
			addSences(data.getIcon(), data.getColorNode(), data.getTips(), tabPos, s);

			ArrayList<DataNode> list = data.getDataNode();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					DataNode node = list.get(i);
					addSences(node.getIcon(), node.getColorNode(), node.getTips(), tabPos, s);
					L.e("onItemClick4", position + "," + node.toString());
				}
			}
		}
		ArrayList<Integer> mSence = face.getSence(data.getTips(), tabPos, s);
		for (int i = 0; i < mSence.size(); i++) {
			Integer p = mSence.get(i);
			deleteSences(p, tabPos);
		}
	}

	/**
	 * Clears the highlighted cell of the grid on the given page; the page's fragment has to be an
	 * ImageViewFragment or the cast throws.
	 */
	private void initGridViewState(int tabPos) {
		Fragment fragment = viewPageAdapter.getItem(tabPos);
		PuzzleViewAdapter mAdapter = ((ImageViewFragment) fragment).getAdapter();
		mAdapter.setSelect(-1);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the item list for one tab from the JSON at the node's nextUrl; the background tab
	 * (tips 0) also gets the add-picture entry first and the user's copied backgrounds last.
	 */
	private ArrayList<DataNode> getDataImageTab(LayoutNode node) {
		ArrayList<DataNode> dataList = new ArrayList<DataNode>();
		if (node.getTips() == 0) {
			DataNode addData = getDataNode(node);
			addData.setLog("icon/f_add_dir.png");
			addData.setIcon(AddIconString);
			addData.setType(1);
			dataList.add(addData);
		}
		try {
			L.e("getData", "Node:" + node.getNextUrl());
			String str = "";
			str = AssetUtils.getStringFromAssets(MengActivity1.this,
					node.getNextUrl());
			if (str.contains("body")) {
				L.e("getIconArray", "body:" + str.length());
			}
			ConfigImageFromData configImageFromData = ConfigImageFromData
					.objectFromData(str);
			List<ConfigImageFromData.ItemsBean> ItemBeanXes = configImageFromData
					.getItems();
			L.e("getIconArray", "lenght:" + ItemBeanXes.size());

			for (int i = 0; i < ItemBeanXes.size(); i++) {
				ConfigImageFromData.ItemsBean itemBeanX = ItemBeanXes.get(i);
				DataNode data = getDataNode(node);
				ArrayList<Integer> integers = new ArrayList<Integer>();
				// Each item gets its own copy of the colour list.
				integers.addAll(itemBeanX.getColor());
				data.setLog(itemBeanX.getLog());
				data.setIcon(itemBeanX.getIcon());
				data.setTips(itemBeanX.getTips());
				data.setColorNode(integers);
				data.setType(1);

				List<ConfigImageFromData.ItemsBean.ItemBean> item = itemBeanX
						.getItem();
				// Sub-parts become child nodes with their own icon and scene tips.
				if (item != null && item.size() > 0) {
					ArrayList<DataNode> subList = new ArrayList<DataNode>();
					for (int j = 0; j < item.size(); j++) {
						ConfigImageFromData.ItemsBean.ItemBean ItemBeanX = item
								.get(j);
						ArrayList<Integer> integersN = new ArrayList<Integer>();
						integersN.addAll(itemBeanX.getColor());

						DataNode dataNode = getDataNode(node);
						dataNode.setIcon(ItemBeanX.getIcon());
						dataNode.setTips(ItemBeanX.getTips());
						dataNode.setColorNode(integersN);
						dataNode.setEdit(ItemBeanX.isEdit());
						dataNode.setType(1);

						subList.add(dataNode);
					}
					data.setDataNode(subList);
				}
				dataList.add(data);
			}
		} catch (IOException e) {
			// A failed read or parse is only logged; the list keeps what was built before the
			// failure.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (node.getTips() == 0) {
			dataList.addAll(getAddedBgList(node));
		}
		return dataList;
	}

	/**
	 * Lists the files in the user background folder as tab entries, creating the folder if it is
	 * absent; nextUrl "addBg" marks them, and their order is whatever listFiles returns.
	 */
	private ArrayList<DataNode> getAddedBgList(LayoutNode node) {
		ArrayList<DataNode> dataList = new ArrayList<DataNode>();
		String copyFilePath = Utils.getMyBgPath(this);
		File file = new File(copyFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		L.e("getData", "Node:" + copyFilePath);
		File[] files = new File(copyFilePath).listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				DataNode data = getDataNode(node);
				data.setLog(files[i].getPath());
				data.setIcon(files[i].getPath());
				data.setNextUrl("addBg");
				data.setType(1);
				dataList.add(data);
			}
		}
		return dataList;
	}

	/**
	 * Starts an item from its tab's settings; tabs with negative tips give type 2 and others type
	 * 1, though the builders above then set type 1.
	 */
	private DataNode getDataNode(LayoutNode node) {
		DataNode data = new DataNode();
		data.setNextUrl(node.getNextUrl());
		data.setEdit(node.getEdit());
		data.setTips(node.getTips());
		data.setDelete(node.getDelete());
		data.setType(node.getTips() < 0 ? 2 : 1);
		return data;
	}

	/**
	 * Buttons of the unlock choice dialog; close does nothing beyond the sound.
	 */
	private class UnLockSelect implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
			switch (v.getId()) {
			case R.id.close:
				break;
			case R.id.key:
				// A key costs one stored coin, and with fewer than one coin nothing happens;
				// commit writes the new count synchronously before the item unlocks.
				coinNum = sp.getFloat("Coins", 0);
				if (coinNum >= 1) {
					coinNum = coinNum - 1;
					sp.edit().putFloat("Coins", coinNum).commit();
					unLock();
					showUnLockAlert(R.mipmap.dialog_ads_key_tips);
				}
				break;
			case R.id.ads:
				showRewardedVideo();
				break;
			}
		}
	}

	/**
	 * Coin count read from and written back to "Coins".
	 */
	private float coinNum = 0;
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Becomes true only in onRewarded; onRewardedVideoAdClosed unlocks only when it is true, and
	 * every load resets it.
	 */
	private Boolean rewardedVideoAdState = false;

	/**
	 * Requests a rewarded video unless one is already loaded, passing the shared content rating
	 * and, when set, the non-personalised ads flag.
	 */
	private void loadRewardedVideoAd() {
		rewardedVideoAdState = false;
		if (!rewardedVideoAd.isLoaded()) {

			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating",
					GoogleAdMobleAdsUtils.mMaxAdContentRating);
			if (GoogleAdMobleAdsUtils.mNPA) {
				extras.putString("npa", "1");
			}

			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();

			rewardedVideoAd.loadAd(getString(R.string.VIDEO_AD_UNIT_ID),
					adRequest);
		}
	}

	/**
	 * Does nothing when no ad is ready.
	 */
	private void showRewardedVideo() {
		if (rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		rewardedVideoAdState = true;
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Closing the video unlocks only if the reward arrived first; a new ad is requested either
		// way.
		if (rewardedVideoAdState) {
			unLock();
			showUnLockAlert(R.mipmap.dialog_ads_tips);
		}
		loadRewardedVideoAd();
	}

	/**
	 * Called when an ad request failed.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		// Retries while the shared failure count stays below its maximum; a successful load resets
		// the count.
		GoogleAdMobleAdsUtils.mVideoAdRequestFailNum++;
		if (GoogleAdMobleAdsUtils.mVideoAdRequestFailNum < GoogleAdMobleAdsUtils.mVideoAdRequestFailMaxNum) {
			loadRewardedVideoAd();
		}
	}

	/**
	 * Marks dataCru unlocked: plays the unlock sound, stores its log name with the time
	 * (initViewPage reads these newest first), then refreshes the current page's grid.
	 */
	private void unLock() {
		soundPool.play(soundIdUnLocked, 1, 1, 0, 0, 1);
		UnLock1DataSupport unLock = new UnLock1DataSupport();
		unLock.setName(dataCru.getLog());
		unLock.setUnLockTime(System.currentTimeMillis());
		unLock.save();
		dataCru.setLock(false);
		((ImageViewFragment) viewPageAdapter.getItem(pageSelectedIndex)).notifyDataSetChanged();
	}

	/**
	 * Shows the unlock confirmation with the given header image and the item's picture.
	 */
	private void showUnLockAlert(int res) {
		Dia_UnLock_ADS dialog = new Dia_UnLock_ADS(this);
		dialog.setTopSrc(res);
		dialog.setResBitmap(CmecyTools.readBitMap(this,
				dataCru.getLog()));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		});
		dialog.show();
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

	/**
	 * Empties only list; callers clear the canvas and history separately.
	 */
	private void resetImage() {
		list.clear();
	}

	/**
	 * Colour picker callback: the HSB values are applied to the last tapped item's scenes on the
	 * current page, and the RGB list is not used.
	 */
	@Override
	public void setColorChange(List<Integer> hsbColor, List<Integer> rgbColor) {
		setColor(hsbColor, null, null, getSenceValue(), 0, pageSelectedIndex);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}
