// A small working replacement for yuyh's image selector ISNav: toListActivity opens ISListActivity for a result
// (the picked paths, under the extra "result").
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {
    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    /** @param activity the Activity that receives the result */
    public void toListActivity(Object activity, ISListConfig config, int requestCode) {
        // A Fragment fails this cast, while the library also takes Fragments.
        Activity a = (Activity) activity;
        a.startActivityForResult(new Intent(a, ISListActivity.class).putExtra(ISListActivity.EXTRA_CONFIG, config), requestCode);
    }
}
