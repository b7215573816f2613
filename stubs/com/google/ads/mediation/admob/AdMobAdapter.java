// A plain stand-in for the AdMob mediation adapter: only its class is used, as the key of an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
