/*
 * Pull-to-refresh frame: the first child is the content, and an optional header from
 * createHeaderView is added on top and starts hidden. Touches pass through unchanged. A downward
 * drag past the threshold that the handler allows starts a single refresh, which lasts until
 * refreshComplete is called.
 */
package com.garmevia.app.view.widget.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新：内容在顶部时向下拖动超过一定距离开始刷新，刷新时显示头部
 */
public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private View contentView;
    private View headerView;
    private boolean refreshing;
    private float downY;
    /**
     * 64 dp in pixels, for example 128 px at density 2.0.
     */
    private final int pullThreshold;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is added, so the content must be the first child in the XML.
        contentView = getChildAt(0);
        headerView = createHeaderView();
        if (headerView != null) {
            headerView.setVisibility(GONE);
            addView(headerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL));
        }
    }

    /**
     * 刷新时显示的头部，没有时返回 null
     */
    protected View createHeaderView() {
        return null;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the vertical distance from the last down event counts; at density 2.0, a move 130
        // px below the down point passes the threshold.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > pullThreshold
                && ptrHandler != null && ptrHandler.checkCanDoRefresh(this, contentView, headerView)) {
            autoRefresh(false);
        }
        // Events are always dispatched normally, so the content keeps receiving the drag.
        return super.dispatchTouchEvent(event);
    }

    public void autoRefresh(boolean atOnce) {
        // The refreshing flag makes the many move events of one drag start only one refresh.
        // Without a handler, nothing happens.
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        // Clearing the flag lets the next pull start a refresh again.
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }
}
