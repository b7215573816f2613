// A plain stand-in for Google Mobile Ads' AdRequest: it only keeps what was asked.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public final Bundle networkExtras;
    public final String requestAgent;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        requestAgent = builder.requestAgent;
    }

    public static class Builder {
        private Bundle networkExtras = new Bundle();
        private String requestAgent;

        /**
         * Ignores adapterClass and merges all extras into one Bundle; the real builder keeps them
         * per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public Builder setRequestAgent(String agent) {
            requestAgent = agent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
