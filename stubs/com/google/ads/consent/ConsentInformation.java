// A plain stand-in for the Google ads consent SDK's ConsentInformation: there is no consent server, so an update
// reports that it failed, and the request's location counts as unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        // A fresh instance on each call, unlike the SDK's single shared one.
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
