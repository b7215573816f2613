package com.lorvotor.doll.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvotor.doll.R;

public class BaseActivity extends FragmentActivity {

    public View $(int id) {
        return findViewById(id);
    }

    /**
     * @param isClick true: the activity (a View.OnClickListener) hears the view's clicks
     */
    public View $(int id, boolean isClick) {
        // When isClick is true, an id missing from the layout gives a null view and a
        // NullPointerException.
        View view = findViewById(id);
        if (isClick) {
            // This cast throws ClassCastException if the activity does not implement
            // View.OnClickListener.
            view.setOnClickListener((View.OnClickListener) this);
        }
        return view;
    }

    /**
     * @return the word of a button that shows by its image alone, to lay over the button
     */
    public TextView word(int resId) {
        TextView vWord = new TextView(this, null, 0, R.style.ButtonWord);
        vWord.setText(resId);
        return vWord;
    }

    public void toNextActivity(Activity aActivity, Class<?> aClass) {
        aActivity.startActivity(new Intent(aActivity, aClass));
    }

    /**
     * @param aKeyValues {{key, value}, ...} put as string extras
     */
    public void toNextActivity(Activity aActivity, Class<?> aClass, String[][] aKeyValues) {
        Intent vIntent = new Intent(aActivity, aClass);
        // Each inner array needs at least two strings: [0] is the key and [1] the value. A
        // repeated key overwrites the earlier value.
        for (String[] vKeyValue : aKeyValues) {
            vIntent.putExtra(vKeyValue[0], vKeyValue[1]);
        }
        aActivity.startActivity(vIntent);
    }

    public void toNextActivityForResult(Activity aActivity, Class<?> aClass, int aRequestCode) {
        aActivity.startActivityForResult(new Intent(aActivity, aClass), aRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded so MPermissionUtils can match it against its pending request
        // code.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
