/*
 * Supplies a plain indeterminate ProgressBar as the header, which the parent adds centered and
 * shows only while refreshing.
 */
package com.garmevia.app.view.widget.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 头部为Material风格转圈的下拉刷新
 */
public class PtrMetialFrameLayout extends PtrFrameLayout {

    public PtrMetialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createHeaderView() {
        return new ProgressBar(getContext());
    }
}
