package com.lorvotor.doll.app;

import android.app.Application;

import com.lorvotor.doll.AppOpenManager;

import org.litepal.LitePal;

public class BaseApplication extends Application {
    /**
     * 资源是否加密: the assets ship plain (co.ib.ttt.ibdec's native decoder libibdc is not among these sources)
     */
    public static boolean isDec = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // LitePal is set up first, before anything in the app touches the database.
        LitePal.initialize(this);
        new AppOpenManager(this);
    }
}
