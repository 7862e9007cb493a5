/*
 * Common parent for the screens, adding a short toast helper and an exit that finishes this
 * activity together with every activity below it that shares its affinity.
 */
package com.garmevia.app.view.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭应用：结束本任务中的所有页面
     */
    public void exit() {
        ActivityCompat.finishAffinity(this);
    }
}
