/*
 * Shows the about screen and fills its version label with the version name after a V prefix, for
 * example version 1.2 gives 版本:V1.2. If the package lookup fails, only the prefix is shown.
 */
package com.garmevia.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText("版本:V" + AppUtils.getVersionName(this));
    }
}
