/*
 * Shows an unlock choice dialog with a close button, a preview bitmap, an ad option and a key
 * option; each of the three buttons closes the dialog and forwards the clicked view to one
 * listener, which tells them apart by id. Ad availability is passed in and the coin count is read
 * from shared preferences once, at construction. onCreate swaps in the "_no" images when either
 * option is unavailable, but the click listeners stay attached, so the caller must check
 * availability itself.
 */
package com.lorvotor.doll.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvotor.doll.R;

public class Dia_UnLock_Select extends Dialog implements View.OnClickListener{

    private Bitmap bitmap = null;
    private ImageView close, res, ads, key;
    private boolean rewardedVideoAdIsLoaded = false;
    private float coinNum = 0;
    private View.OnClickListener onClickListener;

    public Dia_UnLock_Select(Context context, boolean rewardedVideoAdIsLoaded) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rewardedVideoAdIsLoaded = rewardedVideoAdIsLoaded;
        SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // The balance is read only here, so a change to "Coins" after construction is not
        // reflected by this dialog.
        coinNum = prefs.getFloat("Coins", 0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_unlock_select);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        res = (ImageView) findViewById(R.id.res);

        ads = (ImageView) findViewById(R.id.ads);
        ads.setOnClickListener(this);

        key = (ImageView) findViewById(R.id.key);
        key.setOnClickListener(this);

        // A balance below one coin, such as 0.5, counts as having no key.
        if (coinNum<1){
            key.setImageResource(R.mipmap.dialog_unlock_select_key_no);
        }

        if (!rewardedVideoAdIsLoaded){
            ads.setImageResource(R.mipmap.dialog_unlock_select_ads_no);
        }

        if (bitmap!=null){
            res.setImageBitmap(bitmap);
        }

        setBgTrans();
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    private void setBgTrans() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setResBitmap( Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
