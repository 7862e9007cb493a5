/*
 * Default pull check: a pull is allowed only when the content cannot scroll any further up.
 */
package com.garmevia.app.view.widget.pull2refresh;

import android.view.View;

public class PtrHelper {

    /**
     * 内容已滚动到顶部时可以下拉
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
