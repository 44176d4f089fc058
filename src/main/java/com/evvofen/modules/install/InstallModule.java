/*
 * Lets JavaScript, through the bridge module Install, check whether the app may install packages,
 * and if it may not, ask the user to open the system page that grants it. Success comes at once
 * below Android 8.0 or when the permission is already held. An error comes when no activity exists
 * or the user cancels the dialog. Confirming sets the static hasInstallTask flag, which
 * setInstallTask also writes, and opens the page without invoking either callback.
 */
package com.evvofen.modules.install;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class InstallModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "Install";
    /**
     * Static, so one value is shared by every instance in the process; only the dialog's confirm
     * button and setInstallTask write it.
     */
    public static boolean hasInstallTask = false;

    int Code_INSTALLPACKAGES = 1;

    public InstallModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public  void getInstallPermission(Callback success, Callback error){
        Log.i("aaa", "准备判断是否有安装权限" + "0");
        // getCurrentActivity returns null when no activity is attached; the cast throws
        // ClassCastException if the current activity is not a ReactActivity.
        ReactActivity activity = (ReactActivity) getCurrentActivity();
        if (activity == null) {
            error.invoke("未知错误");
            return;
        }
        final Context context = activity.getApplicationContext();
        Log.i("aaa", "准备判断是否有安装权限"+"1");
        // canRequestPackageInstalls exists only from API 26, so older versions report success
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            Log.i("aaa", "判断是否有安装权限");
            if (!hasInstallPermission) {
                // JavaScript calls in on the native modules thread, so the dialog is shown on the
                // UI thread.
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle("权限申请")
                        .setMessage("开启应用内安装其他应用权限，不开启将无法自动更新。")
                        .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Neither callback runs on this path, so JavaScript learns the
                                // result only by calling again.
                                hasInstallTask = true;
                                startInstallPermissionSettingActivity(context);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error.invoke("用户取消授权");
                            }
                        })
                        .show());
            } else {
                success.invoke("已获取安装权限");
            }
        } else {
            success.invoke("安卓版本低于8.0");
        }
    }

    @ReactMethod
    public void setInstallTask(boolean state) {
        hasInstallTask = state;
    }

    private void startInstallPermissionSettingActivity(Context context) {
        // For a package named a.b the URI is package:a.b, which points the settings page at this
        // app.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        this.getCurrentActivity().startActivity(intent,null);
    }
}
