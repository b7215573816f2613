// A plain stand-in for Google Mobile Ads' InterstitialAd: it loads at once as a blank ad, and show() reports
// to the listener what a shown ad reports (opened, then closed), posted to the main looper so show() returns first.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and onAdLoaded fires before loadAd returns, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final AdListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onAdOpened();
                    l.onAdClosed();
                }
            }
        });
    }
}
