/*
 * Loads and shows an app-open ad each time the app process comes to the foreground. The
 * constructor registers the object for per-activity callbacks, which keep track of the visible
 * activity, and as a process lifecycle observer whose ON_START event calls onStart. onStart shows
 * the cached ad only when no ad is showing, the ad is under four hours old, and fifteen minutes
 * have passed since the last show. Otherwise it asks loadAd for a new ad, and the load callback
 * stores that ad and its load time for the next check.
 */
package com.lorvotor.doll;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.open.callback.FullScreenCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lorvotor.doll.app.BaseApplication;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static boolean isShowingAd = false;
    public final BaseApplication application;
    public Activity currentActivity;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public long loadTime = 0L;

    public AppOpenManager(BaseApplication baseApplication) {
        this.application = baseApplication;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // A new request is made only when no fresh ad is held. Each call replaces loadCallback,
        // and a failed load leaves appOpenAd unchanged.
        if (!isAdAvailable()) {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                    AppOpenManager.this.appOpenAd = appOpenAd;
                    // This timestamp starts the freshness window that isAdAvailable measures from.
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                }
            };
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    application, "YOUR_APP_OPEN_AD_UNIT_ID", request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        }
    }

    public AppOpenAd appOpenAd = null;

    // A loaded ad counts as available for four hours.
    public boolean isAdAvailable() {
        // Example: an ad loaded at time t is still available at t + 14,399,999 ms and expires at
        // exactly t + 14,400,000 ms.
        return appOpenAd != null && (new Date()).getTime() - this.loadTime < 14400000L;
    }

    public long showTime = 0L;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!isShowingAd && isAdAvailable()) {
            FullScreenCallback fullScreenCallback =
                    new FullScreenCallback(this);
            // The gap is 900,000 ms. showTime starts at 0, so the first show always passes. A
            // fresh ad inside the gap is neither shown nor reloaded.
            if (((new Date()).getTime() - this.showTime) > 15 * 60 * 1000) {
                // The ad is shown on the activity recorded by the activity callbacks below.
                appOpenAd.show(currentActivity,fullScreenCallback);
                this.showTime = (new Date()).getTime();
            }
        } else {
            // This branch runs when an ad is showing or none is fresh. loadAd re-checks
            // availability, so a fresh ad held while another is showing triggers no request.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and resumed both record the activity, so show targets whichever came to the
        // front last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is cleared when any activity is destroyed, so it stays null until another activity
        // starts or resumes.
        currentActivity = null;
    }
}
