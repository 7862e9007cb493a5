/*
 * Callback pair for PtrFrameLayout: one decides whether a pull may start, and the other does the
 * refresh work and ends it through refreshComplete.
 */
package com.garmevia.app.view.widget.pull2refresh;

import android.view.View;

public interface PtrHandler {

    /**
     * 开始刷新，完成后调用 frame.refreshComplete()
     */
    void onRefreshBegin(PtrFrameLayout frame);

    /**
     * 内容是否可以下拉刷新
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
