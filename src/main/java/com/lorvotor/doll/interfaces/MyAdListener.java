/*
 * A single-method callback, run once an ad closes or when no ad is shown.
 */
package com.lorvotor.doll.interfaces;

/**
 * 广告关闭(或不显示广告)后要做的事
 */
public interface MyAdListener {
    void onAdClosed();
}
