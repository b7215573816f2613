/*
 * Hosts a ColorPickerView in a dialog placed at a fixed offset and wires the picker to an
 * OnSelectColorChange callback. setOnSelectColorChange must be called with a non-null callback
 * before the dialog is shown, because it queries the callback at once and onCreate hands that
 * callback to the picker. The colour and scene lists captured at that point are passed back
 * through setColorChange when Back is released, while OK only dismisses.
 */
package com.lorvotor.doll.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvotor.doll.R;
import com.lorvotor.doll.interfaces.OnSelectColorChange;
import com.lorvotor.doll.ui.view.ColorPickerView;
import com.lorvotor.doll.utils.AdaptScreenUtils;

import java.util.List;

@SuppressWarnings("ALL")
public class Dia_col extends Dialog implements View.OnClickListener{
    private AdaptScreenUtils ads;
    private Context context;
    private LinearLayout layout;
    private ColorPickerView cpv;
    private ImageView ok;
    private OnSelectColorChange onSelectColorChange;
    /**
     * These hold the lists the callback returned at registration, and Back replays them.
     */
    private List<Integer> color,sences;

    public void setOnSelectColorChange(OnSelectColorChange onSelectColorChange) {
        this.onSelectColorChange = onSelectColorChange;
        color= onSelectColorChange.getColorValue();
        sences= onSelectColorChange.getSenceValue();
    }

    public Dia_col(Context context,int width) {
        super(context, R.style.DialogStyle);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.ads = new AdaptScreenUtils(context);
        // Touches outside do not close it, leaving OK and Back as the user's ways out.
        this.setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The offsets are computed once, from 0 and 300 through AdaptScreenUtils, and are not
        // recomputed in onCreate.
        lp.x = ads.screenTransformW(0);// 新位置X坐标
        lp.y = ads.screenTransformH(300);// 新位置Y坐标
        dialogWindow.setAttributes(lp);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_file);
        layout = (LinearLayout) this.findViewById(R.id.colorLayout01);
        ok=(ImageView)findViewById(R.id.ok);
        // The picker starts at white and is scaled by 1.1 times ads.ZoomW(1).
        cpv = new ColorPickerView(context, Color.parseColor("#FFFFFF"), 1.1 * ads.ZoomW(1),
                null,onSelectColorChange);

        layout.addView(cpv);
        ok.setOnClickListener(this);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(onSelectColorChange!=null){
                // setColorChange runs before super.onKeyUp, so the callback gets the
                // registration-time lists before Back cancels the dialog.
                onSelectColorChange.setColorChange(color,sences);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {

        }
    }

}
