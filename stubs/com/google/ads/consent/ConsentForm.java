// A plain stand-in for the Google ads consent SDK's ConsentForm: there is no consent server, so a form never
// loads: load() (and show()) report onConsentFormError.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        if (listener != null)
            listener.onConsentFormError("No consent server");
    }

    public void show() {
        if (listener != null)
            listener.onConsentFormError("Consent form not loaded");
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both options are ignored here, while the SDK's builder adds them to the form.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
