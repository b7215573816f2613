/*
 * Shows a save confirmation dialog with an optional header image and save and cancel buttons.
 * Either button closes the dialog and passes its view to the single listener, which tells them
 * apart by id. setTopSrc only stores the resource and onCreate applies it, so it must be called
 * before show().
 */
package com.lorvotor.doll.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvotor.doll.R;

@SuppressWarnings("ALL")
public class Dia_save extends Dialog implements View.OnClickListener{

    /**
     * -1 means unset, and the header view is then left untouched.
     */
    private int topResId = -1;
    private ImageView top, save,cancel;
    private View.OnClickListener onClickListener;

    public Dia_save(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_save);
        top = (ImageView) findViewById(R.id.top);

        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(this);
        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        if (topResId!=-1){
            top.setImageResource(topResId);
        }

        setBgTrans();
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens even when no listener is set, so cancel needs no handler.
        dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private void setBgTrans() {
        Window window = getWindow();
        // The transparent window background means only the layout's own content is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTopSrc(int resId) {
        this.topResId = resId;
    }
}
