/*
 * Subclass of ContentLoadingProgressBar that adds only the XML constructor, so its show and hide
 * keep the parent's minimum delay and minimum display time.
 */
package com.garmevia.app.ui;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;

/**
 * 网页加载进度条，show() 和 hide() 由 ContentLoadingProgressBar 提供
 */
public class ContentLoadingSmoothProgressBar extends ContentLoadingProgressBar {

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
