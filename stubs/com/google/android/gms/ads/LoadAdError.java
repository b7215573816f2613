// A plain stand-in for Google Mobile Ads' LoadAdError: the stand-in ads never fail to load, so none is made.
package com.google.android.gms.ads;

public class LoadAdError {
}
