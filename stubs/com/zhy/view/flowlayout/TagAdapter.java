/*
 * Small working replacement for TagAdapter of the flow layout library com.zhy.view.flowlayout, which no
 * registry here serves: the items of a TagFlowLayout, each shown by the view that getView returns.
 */
package com.zhy.view.flowlayout;

import android.view.View;

public abstract class TagAdapter<T> {
    private final T[] items;

    public TagAdapter(T[] items) {
        this.items = items;
    }

    int getCount() {
        return items.length;
    }

    T getItem(int position) {
        return items[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
