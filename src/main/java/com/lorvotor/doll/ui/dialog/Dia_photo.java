/*
 * A title-less dialog showing one bitmap with four buttons. Any button first closes the dialog,
 * then passes the clicked view to the listener set by setOnClickListener, which tells the buttons
 * apart by their ids. setBitmap can swap the picture either before or after the dialog is shown.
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

public class Dia_photo extends Dialog implements View.OnClickListener{

    private Bitmap bitmap;
    private ImageView photo;
    private View.OnClickListener onClickListener;

    public Dia_photo(Context context, Bitmap bitmap) {
        super(context);
        // This must run before the content view is set, so it is called here in the constructor,
        // ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_photo);

        photo = (ImageView) findViewById(R.id.photo);
        photo.setImageBitmap(bitmap);

        findViewById(R.id.photo_share).setOnClickListener(this);
        findViewById(R.id.photo_edit).setOnClickListener(this);
        findViewById(R.id.photo_del).setOnClickListener(this);
        findViewById(R.id.photo_set).setOnClickListener(this);

        setBgTrans();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so anything the listener opens is not
        // covered by this dialog.
        dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * A transparent window background lets the layout's own shape show. The attributes are read
     * and written back unchanged.
     */
    private void setBgTrans() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // photo stays null until onCreate runs; until then the new bitmap is only stored, and
        // onCreate applies it.
        if (photo != null) {
            photo.setImageBitmap(bitmap);
        }
    }
}
