/*
 * Shows the game's welcome screen and sets up ads, the ad-consent choice, local folders and the
 * asset config before the player starts. onCreate asks for the user's ad-consent status and writes
 * the result into the static GoogleAdMobleAdsUtils.mNPA flag; when the status is unknown, it loads
 * and shows a consent form whose result sets that flag again. It then makes the face folder, reads
 * the sound setting from shared preferences and loads an interstitial and a banner ad. Last, it
 * requests storage and camera permission, and only a grant loads "config1.txt" into the static
 * AssetUtils image map. onResume redraws the sound icon and the coin digits from the same
 * preferences.
 */
package com.lorvotor.doll.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.lorvotor.doll.R;
import com.lorvotor.doll.base.BaseActivity;
import com.lorvotor.doll.base.MPermissionUtils;
import com.lorvotor.doll.interfaces.MyAdListener;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.GoogleAdMobleAdsUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 游戏欢迎界面 
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, MPermissionUtils.TipsDialogOnClickListener {
	protected static final String TAG = "TAG";

	private ImageView create;//画脸
	private ImageView sound;//声音
	private ImageView key;//评分
	private LinearLayout score_layout;//金币的基本数字
	
	/**
	 * Mirrors the "bgIsSong" preference, which defaults to true when it has never been saved; only
	 * the sound button writes it back.
	 */
	private Boolean bgIsSong=false;

	private LayoutInflater inflater;
	private SharedPreferences sp;
	private AssetUtils assetUtils;
	private String iconPath;
	private String rootPath;
	Intent intent;
	
	/**
	 * Kept in a field because the form's own listener has to call show() on it once it has loaded.
	 */
	private ConsentForm form;
	private ConsentInformation consentInformation ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));


		consentInformation =  ConsentInformation.getInstance(this) ;
		String[] publisherIds = { "ca-app-pub-0000000000000000" } ;
		consentInformation.requestConsentInfoUpdate( publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated( ConsentStatus consentStatus) {
				// Outside the EEA-or-unknown region this callback leaves mNPA at whatever value it
				// already has.
				if (consentInformation.isRequestLocationInEeaOrUnknown()) {
					if (consentStatus == ConsentStatus.PERSONALIZED) {
						GoogleAdMobleAdsUtils.mNPA = false;
					}else if (consentStatus == ConsentStatus.NON_PERSONALIZED){
						GoogleAdMobleAdsUtils.mNPA = true;
					}else
						if (consentStatus == ConsentStatus.UNKNOWN)
					{
						// Non-personalized ads are used until the user answers the form, whose
						// close callback may then set the flag to false.
						GoogleAdMobleAdsUtils.mNPA = true;
						execGooglerenderedConsentForm() ;
					}
				}
			}
			@Override
			public void onFailedToUpdateConsentInfo( String errorDescription) {
				// User's consent status failed to update.
				try {
					// If the status cannot be fetched, the region alone decides: EEA or unknown
					// falls back to non-personalized ads, and anywhere else gets personalized ads.
					if (consentInformation.isRequestLocationInEeaOrUnknown()) {
						GoogleAdMobleAdsUtils.mNPA = true;
					} else
					{
						GoogleAdMobleAdsUtils.mNPA = false;
					}

				}catch(Exception e){

				}
			}
		});

		// The true argument to $ presumably wires the view's clicks to onClick, since these three
		// ids are the ones handled there.
		create=(ImageView) $(R.id.create,true);
		sound=(ImageView) $(R.id.sound,true);
		key=(ImageView) $(R.id.key,true);
		
		score_layout=(LinearLayout)$(R.id.score_layout);
		inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootPath =  Utils.getFilesDirPath(getApplicationContext());
		iconPath = rootPath + "/icon";
		// iconPath is taken from the files-dir path before rootPath gets the "/myFace" suffix, so
		// both are siblings under the same directory.
		rootPath = rootPath + "/myFace";
		File file = new File(rootPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		assetUtils = new AssetUtils(getApplicationContext(), iconPath);
		// This is the same preference file that initContent reopens; it holds "bgIsSong" and
		// "Coins".
		sp=getSharedPreferences((String) null, MODE_PRIVATE);
		bgIsSong=sp.getBoolean("bgIsSong", true);
		sound.setImageResource(bgIsSong?R.mipmap.pbtn_sound:R.mipmap.pbtn_unsound);

		GoogleAdMobleAdsUtils.loadInterstitial(this);
		GoogleAdMobleAdsUtils.loadBinnerAd(this);
		// Runs after the ad loads, so ads are requested even if permission is later denied.
		checkPermission();
	}


	private void execGooglerenderedConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("https://policies.google.com/privacy");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		form = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Consent form loaded successfully.
						form.show();
					}

					@Override
					public void onConsentFormOpened() {
					}

					@Override
					public void onConsentFormClosed( ConsentStatus consentStatus,
													 Boolean userPrefersAdFree) {


						// Only an explicit PERSONALIZED answer turns personalized ads on; every
						// other status, including UNKNOWN, leaves them off.
						if (consentStatus == ConsentStatus.PERSONALIZED) {
							// Requests personalized ads.
							GoogleAdMobleAdsUtils.mNPA = false;
						}else if (consentStatus == ConsentStatus.NON_PERSONALIZED){
							// Requests non-personalized ads.
							GoogleAdMobleAdsUtils.mNPA = true;
						}else
						if (consentStatus == ConsentStatus.UNKNOWN)
						{
							GoogleAdMobleAdsUtils.mNPA = true;
						}
						else
						{
							GoogleAdMobleAdsUtils.mNPA = true;
						}
					}

					@Override
					public void onConsentFormError( String errorDescription) {
						GoogleAdMobleAdsUtils.mNPA = true;



					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();

		// Loading runs asynchronously; the form appears only when onConsentFormLoaded fires.
		form.load();
	}

	/**
	 * Draws the coin count as a row of digit images plus a point image. A whole number drops its
	 * ".0": 12.0 becomes "12", which gives two digit views. The value 3.5 stays "3.5", which gives
	 * a digit, a point and a digit. The old row is cleared first so that repeated calls do not
	 * stack digits.
	 */
	private void initCoinShow(float score) {
		String coins=""+score;
		int index=(int)score;
		if(score==index)coins=index+"";
		score_layout.removeAllViews();
		for(int i=0;i<coins.length();i++){
			String s=coins.substring(i, i + 1);
			if(s.equals(".")){
				final View view=inflater.inflate(R.layout.score_item_point, null);
				score_layout.addView(view);
			}else{
				final View view=inflater.inflate(R.layout.score_item_num, null);
				final ImageView num=(ImageView)view;
				initNumber(num,Integer.parseInt(coins.substring(i, i + 1)));
				score_layout.addView(view);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bgIsSong=sp.getBoolean("bgIsSong", true);
		// Because onResume runs after onCreate, this image replaces the sound icon that onCreate
		// set.
		sound.setImageResource(bgIsSong?R.mipmap.main_act_sound:R.mipmap.main_act_sound_un);
		initCoinShow(sp.getFloat("Coins",0));
	}

	@Override
	public void onClick(View v) {
		intent = new Intent(this, MengActivity1.class);
		String[][] keyValues={{"key","create"}};
		switch (v.getId()) {
		case R.id.create:
		// Navigation to MengActivity1 with key "create" happens only in onAdClosed, so the next
		// screen opens after the interstitial closes.
		GoogleAdMobleAdsUtils.showInterstitial(this, null, 0, 1.3,2.1, new MyAdListener() {
			@Override
			public void onAdClosed() {
				toNextActivity(MainActivity.this, MengActivity1.class, keyValues);
			}
		});
			break;
			
		case R.id.sound:bgIsSong=!bgIsSong;
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("bgIsSong", bgIsSong);
			// commit() writes synchronously, so onResume sees the new value when it returns to
			// this screen.
			editor.commit();
			sound.setImageResource(bgIsSong?R.mipmap.main_act_sound:R.mipmap.main_act_sound_un);
			break;
			
		case R.id.key:
			Utils.toRating(this);
			break;

		default:
			break;
		}
	}

	private void initContent() {
		sp = getSharedPreferences((String) null, MODE_PRIVATE);
		initImgInfoMap();
	}

	private void initImgInfoMap() {
		try {
			// Measures the config load time and prints the elapsed milliseconds. On an exception
			// it only prints the stack trace, and the image map stays unset.
			long st = System.currentTimeMillis();
			AssetUtils.setImgInfoMap(assetUtils.getArrayMapFromAssets(
					MainActivity.this, "config1.txt"));
			L.e("getData", "Node:" + "config1.txt");
			long et = System.currentTimeMillis();
			System.out.println(et - st);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkPermission() {
		// Uses request code 1. A grant loads the asset config, and a denial shows the tips dialog,
		// whose cancel button finishes this activity.
		MPermissionUtils.requestPermissionsResult(this, 1,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
				new MPermissionUtils.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						initContent();
					}

					@Override
					public void onPermissionDenied() {
				MPermissionUtils.showTipsDialog(MainActivity.this,MainActivity.this);
					}
				});
	}

	private void initNumber(ImageView number, int index) {
		// digit images are consecutive resource ids (res/values/public.xml) starting at the image for 0
		number.setImageResource(R.mipmap.num_0+index);
	}
	//TipsDialogOnClickListener 的接口方法
	@Override
	public void OnClickOk() {
	}
	@Override
	public void OnClickCancel() {
		// Cancelling the permission tips dialog closes the welcome screen.
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}
	protected void onStart() {
		super.onStart();
	}
	protected void onStop() {
		super.onStop();
	}
}
