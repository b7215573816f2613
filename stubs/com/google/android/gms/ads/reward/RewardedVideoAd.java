// A plain stand-in for Google Mobile Ads' RewardedVideoAd: it loads at once as a blank video; show() reports
// opened, started, rewarded, completed and closed, posted to the main looper so show() returns first.
// A shown video is no longer loaded.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * adUnitId and request are ignored, and onRewardedVideoAdLoaded fires before loadAd returns.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    l.onRewarded(new RewardItem());
                    l.onRewardedVideoCompleted();
                    l.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }
}
