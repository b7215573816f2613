/*
 * Runs one runtime-permission request at a time and routes its answer to a listener kept in static
 * fields. requestPermissionsResult checks each permission. If every one is already granted, the
 * callback runs at once. Otherwise the request code and callback are stored and the system is
 * asked for only the missing ones. The answer arrives through onRequestPermissionsResult, which
 * BaseActivity forwards, and is matched against the stored code. A second request made before the
 * first is answered replaces the stored code and listener, so the first listener is never called.
 */
package com.lorvotor.doll.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: asks for what is not granted yet; the answer comes back through
 * BaseActivity.onRequestPermissionsResult to the listener.
 */
public class MPermissionUtils {
    /**
     * -1 marks that no request is pending; it is set back to -1 after each answer is handed on.
     */
    private static int mRequestCode = -1;
    private static OnPermissionListener mOnPermissionListener;

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                OnPermissionListener callback) {
        // Collects only the permissions not yet granted, so the system is not asked again for one
        // already given. For example, asking for camera and storage with camera already granted
        // requests storage alone.
        List<String> vDenied = new ArrayList<>();
        for (String vPermission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, vPermission) != PackageManager.PERMISSION_GRANTED) {
                vDenied.add(vPermission);
            }
        }
        if (vDenied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            mRequestCode = requestCode;
            mOnPermissionListener = callback;
            ActivityCompat.requestPermissions(activity, vDenied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores answers carrying another request code, and any answer that arrives after the
        // listener has been cleared.
        if (requestCode != mRequestCode || mOnPermissionListener == null) {
            return;
        }
        // The listener is taken and the static state reset before it is called, so it fires only
        // once, and a new request made from inside it is not wiped out.
        OnPermissionListener vListener = mOnPermissionListener;
        mOnPermissionListener = null;
        mRequestCode = -1;
        // An empty result array counts as denied. Otherwise a single entry that is not granted
        // makes the whole request denied.
        boolean vGranted = grantResults.length > 0;
        for (int vResult : grantResults) {
            if (vResult != PackageManager.PERMISSION_GRANTED) {
                vGranted = false;
            }
        }
        if (vGranted) {
            vListener.onPermissionGranted();
        } else {
            vListener.onPermissionDenied();
        }
    }

    /**
     * 权限被拒绝时的提示: OK opens the app's settings page.
     */
    public static void showTipsDialog(final Context context, final TipsDialogOnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnClickCancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this package, addressed by a package:
                        // URI, and only then tells the listener.
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName())));
                        listener.OnClickOk();
                    }
                }).show();
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public interface TipsDialogOnClickListener {
        void OnClickOk();

        void OnClickCancel();
    }
}
