/*
 * Shows AdMob interstitial ads before opening a target screen, and loads banner ads into layout
 * views, all through static state shared across the app. showInterstitial stores the pending
 * Intent, request code and listener. It then either shows a loaded ad or, when the ad is throttled
 * or not ready, runs the pending action at once through execSameAction and preloads an ad. The
 * listener built in loadInterstitial(Activity, Intent) stamps the open and click times that drive
 * the throttling, and on close it runs the pending action and preloads the next ad.
 */
package com.lorvotor.doll.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorvotor.doll.R;
import com.lorvotor.doll.interfaces.MyAdListener;

public class GoogleAdMobleAdsUtils {

    private static final Boolean isShowAds = false;
    /**
     * Sent as the max_ad_content_rating network extra; it is read when each request is built, so
     * changes apply to the next load.
     */
    public static String mMaxAdContentRating = "G";
    /**
     * When true, each request also carries npa=1, asking AdMob for non-personalized ads.
     */
    public static boolean mNPA;
    public static int mVideoAdRequestFailMaxNum = 8;
    public static int mVideoAdRequestFailNum = 0;
    /**
     * Pending Intent to start once the ad flow ends; execSameAction consumes it and sets it back
     * to null.
     */
    private static Intent intents;
    /**
     * -8888 is the sentinel for no request code: execSameAction then uses startActivity instead of
     * startActivityForResult.
     */
    private static int requestCodes = -8888;
    /**
     * The interstitial ad.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Set in onAdOpened; it starts at 0, so the first showInterstitial call is never throttled by
     * time.
     */
    private static long mShowAds;//显示广告时间戳
    /**
     * Set in onAdLeftApplication while an ad is open; it blocks ads for twice the click interval.
     */
    private static long mClickedAdsTime;
    /**
     * One-shot callback; execSameAction calls onAdClosed on it once, then clears it.
     */
    private static MyAdListener mAdListener;
    /**
     * True from onAdOpened until onAdClosed, so only clicks made while an ad is on screen update
     * mClickedAdsTime.
     */
    public static boolean mOpenAdsFlag;

    /**
     * Builds a fresh interstitial bound to the unit id in the string resources; the caller keeps
     * it as mInterstitialAd.
     */
    private static InterstitialAd newInterstitialAd(Context aContext, AdListener listener) {
        InterstitialAd vInterstitialAd = new InterstitialAd(aContext);
        vInterstitialAd.setAdUnitId(aContext.getString(R.string.interstitial_ad_unit_id));
        vInterstitialAd.setAdListener(listener);
        return vInterstitialAd;
    }

    /**
     * 显示全屏广告
     *
     * @param aContext      当前页面
     * @param aTargetIntent 广告关闭后要打开的Intent
     */
    public static void showInterstitial(Activity aContext, Intent aTargetIntent) {
        // Resets to the sentinel so a code left over from an earlier call is not reused. The
        // three-argument overload then passes a null listener and the defaults 1.3 and 2.1.
        requestCodes = -8888;
        showInterstitial(aContext, aTargetIntent, requestCodes);
    }

    /**
     * 在间隔时间内或点击广告后的一段时间内不显示广告,直接执行跳转并预加载广告
     *
     * @param aContext
     * @param aTargetIntent
     * @param overtimeMinutes    Minutes
     * @param clickIntervalTime
     * @param aAdListener
     */
    public static void showInterstitial(Activity aContext, Intent aTargetIntent, int aRequestCode, double overtimeMinutes, double clickIntervalTime, MyAdListener aAdListener) {
        // Stored rather than run here, because when an ad is shown the action waits until the ad
        // closes.
        intents = aTargetIntent;
        requestCodes = aRequestCode;

        mAdListener = aAdListener;
        // Values under one minute are replaced: 1.3 minutes for the show gap and 2.0 for the click
        // interval.
        if (overtimeMinutes < 1) {
            overtimeMinutes = 1.3;
        }
        if (clickIntervalTime < 1)
            clickIntervalTime = 2.0;

        // With the defaults 1.3 and 2.1, the ad is skipped if one opened in the last 78000 ms.
        // When a listener is passed, the ad is also skipped if one opened in the last 126000 ms.
        boolean vBoo = (System.currentTimeMillis() - mShowAds <= overtimeMinutes * 60 * 1000)
                || (mAdListener != null && (System.currentTimeMillis() - mShowAds <= clickIntervalTime * 60 * 1000));

        // A click blocks ads for twice the interval; with 2.1 that is 252000 ms after the click.
        if (vBoo || System.currentTimeMillis() - mClickedAdsTime <= (clickIntervalTime * 2) * 60 * 1000) {
            execSameAction(aContext);
            // Preloads only when there is no ad, or when the held ad is neither loading nor
            // loaded, so a pending request is not restarted.
            if (mInterstitialAd == null || !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded())
                loadInterstitial(aContext);
            return;
        }

        // When the ad was loaded through loadInterstitial(Activity, Intent), its onAdClosed runs
        // the pending action; in that case nothing runs here.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            execSameAction(aContext);
            if (mInterstitialAd == null || !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded())
                loadInterstitial(aContext);
        }

    }

    /**
     * 异步获取广告
     */
    public static void loadInterstitial(final Context aContext, AdListener aAdListener, String aRequestAgent) {
        // Each call replaces the shared instance, so the ad held before is dropped along with its
        // listener.
        mInterstitialAd = newInterstitialAd(aContext, aAdListener);
        Bundle vBundle = new Bundle();
        vBundle.putString("max_ad_content_rating", mMaxAdContentRating);
        if (mNPA)
            vBundle.putString("npa", "1");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, vBundle)
                .setRequestAgent(aRequestAgent)
                .build();
        if (!mInterstitialAd.isLoading()){
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public static void loadInterstitial(Activity aContext, Class vClass) {
        loadInterstitial(aContext, new Intent(aContext, vClass));
    }

    public static void loadInterstitial(Activity aContext) {
        loadInterstitial(aContext, (Intent) null);
    }

    public static void loadInterstitial(Context aContext, AdListener aAdListener) {
        // Uses the same default request agent as the banner overloads.
        loadInterstitial(aContext, aAdListener, "android_studio:ad_template");
    }

    public static void loadInterstitial(final Activity aContext, final Intent aTargetIntent) {
        // Wires the ad lifecycle to the static timestamps and flags that showInterstitial reads.
        loadInterstitial(aContext, new AdListener() {
            @Override
            public void onAdOpened() {
                mShowAds = System.currentTimeMillis();
                mOpenAdsFlag = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLeftApplication() {
                if (mOpenAdsFlag)
                    mClickedAdsTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClosed() {
                execSameAction(aContext);
                // Preloads the next ad with a new listener; this goes through
                // loadInterstitial(Activity) with a null Intent.
                loadInterstitial(aContext);//加载下一次的广告
                mOpenAdsFlag = false;
            }
        });
    }

    /**
     * Runs the pending actions once: it notifies and clears the listener, then starts and clears
     * the Intent. It does nothing if neither is set.
     */
    private static void execSameAction(Activity ac) {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
            mAdListener = null;
        }
        if (intents != null) {
            // The sentinel selects a plain start; any other code asks for a result in
            // onActivityResult.
            if (requestCodes != -8888)
                ac.startActivityForResult(intents, requestCodes);
            else
                ac.startActivity(intents);
            intents = null;
            requestCodes = -8888;
        }
    }

    public static void loadBinnerAd(final Activity aContext, int aIdRes, String aRequestAgent) {
        // The id must name an AdView in this activity's current layout, or the cast or loadAd call
        // throws.
        AdView vAdView = (AdView) aContext.findViewById(aIdRes);
        Bundle vExtras = new Bundle();
        vExtras.putString("max_ad_content_rating", mMaxAdContentRating);
        if (mNPA)
            vExtras.putString("npa", "1");
        AdRequest vAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, vExtras)
                .setRequestAgent(aRequestAgent)
                .build();
        vAdView.loadAd(vAdRequest);
    }

    public static void loadBinnerAd(final Activity aContext) {
        loadBinnerAd(aContext, R.id.adView, "android_studio:ad_template");
    }

    public static void loadBinnerAd(final Activity aContext, int aIdRes) {
        loadBinnerAd(aContext, aIdRes, "android_studio:ad_template");
    }

    public static void showInterstitial(Activity aContext, Intent aTargetIntent, int aRequestCode) {
        showInterstitial(aContext, aTargetIntent, aRequestCode, null);
    }

    public static void showInterstitial(Activity aContext, Intent aTargetIntent, int aRequestCode, MyAdListener aAdListener) {
        // The defaults 1.3 and 2.1 minutes feed the throttling traced in the six-argument
        // overload.
        showInterstitial(aContext, aTargetIntent, aRequestCode, 1.3, 2.1, aAdListener);
    }
}
