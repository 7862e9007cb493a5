/*
 * Static helpers shared by the screens: reading the app's version name, finding a drawable by its
 * resource name, building a plain loading dialog, and asking the user before a web page receives
 * the location. None of them keeps state; each works through the Context passed in.
 */
package com.garmevia.app.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Window;

import com.garmevia.app.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            // An unknown package gives an empty string instead of an exception, so callers can
            // append the result to text directly.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 按名称查找图片资源，没有时抛出异常，调用方据此使用默认图片
     */
    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has this name. Turning that into
        // NotFoundException lets the caller catch it and use a default picture instead of passing
        // a zero id on.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("drawable " + name);
        }
        return id;
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because the platform rejects window feature requests
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        return dialog;
    }

    /**
     * 网页请求定位时先询问用户，用户允许后才把位置交给该网页；
     * 不再调用 WebChromeClient 的默认实现，它会直接允许并记住
     */
    public static void askGeolocation(Context context, final String origin, final GeolocationPermissionsCallback callback) {
        // Both buttons share this listener, and which tells them apart. Passing false as the last
        // argument keeps the answer from being remembered, so the same page is asked again next
        // time.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        // The dialog is not cancelable, so the callback always gets an answer from one of the two
        // buttons.
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", answer)
                .setNegativeButton("拒绝", answer)
                .setCancelable(false)
                .show();
    }
}
