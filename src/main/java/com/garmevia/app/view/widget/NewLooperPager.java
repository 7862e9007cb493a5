/*
 * Auto-scrolling pager that reposts one task on its own handler while it is attached to a window.
 * On each interval the task moves to the next page and wraps from the last page to the first.
 */
package com.garmevia.app.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：在窗口中且多于一页时每隔几秒翻到下一页，最后一页之后回到第一页
 */
public class NewLooperPager extends ViewPager {
    public static final long LOOP_INTERVAL = 3000;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 4 pages, item 3 moves to (3+1)%4 = 0. An adapter with 0 or 1 page is
                // skipped, but the task still reschedules itself.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, LOOP_INTERVAL);
        }
    };

    public NewLooperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so that repeated attaches never start two loops.
        removeCallbacks(loopTask);
        postDelayed(loopTask, LOOP_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so that no pending task keeps running against a pager that has left
        // the window.
        removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }
}
