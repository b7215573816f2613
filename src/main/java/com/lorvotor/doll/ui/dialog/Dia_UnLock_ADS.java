/*
 * Shows a title-less dialog with an optional header image, an optional bitmap and one save button
 * that closes the dialog and forwards the click. setTopSrc and setResBitmap only store values, and
 * onCreate applies them when the dialog is first shown, so both must be called before show() to
 * take effect.
 */
package com.lorvotor.doll.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvotor.doll.R;

public class Dia_UnLock_ADS extends Dialog implements View.OnClickListener{

    private Bitmap bitmap = null;
    /**
     * -1 means no header resource was set, and the header view is then left untouched.
     */
    private int topResId = -1;
    private ImageView top, res, save;
    private View.OnClickListener onClickListener;

    public Dia_UnLock_ADS(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_unlock_from_watch_ds);

        top = (ImageView) findViewById(R.id.top);
        res = (ImageView) findViewById(R.id.res);

        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);

        if (topResId!=-1){
            top.setImageResource(topResId);
        }
        if (bitmap!=null){
            res.setImageBitmap(bitmap);
        }
        setBgTrans();
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the listener runs, and the listener receives the save view
        // itself.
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

    public void setTopSrc(int resId) {
        this.topResId = resId;
    }
}
