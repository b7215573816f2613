// A plain stand-in for Google Mobile Ads' RewardItem: the reward a shown rewarded video hands over (the app only counts that one came).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
