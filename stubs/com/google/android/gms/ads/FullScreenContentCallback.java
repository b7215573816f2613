// A plain stand-in for Google Mobile Ads' FullScreenContentCallback: what a shown full-screen ad reports, each a no-op to override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
