/*
 * Caches child view lookups in a SparseArray stored as the row view's tag, so each id is searched
 * for only once per row.
 */
package com.garmevia.app.view.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项中查找过的控件保存在列表项的 tag 中，复用时不再查找
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View convertView, int id) {
        // Assumes the tag is either unset or already this cache; any other object in the tag makes
        // this cast fail.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // An id that is not found is stored as null and searched for again on the next call.
            views.put(id, view);
        }
        return (T) view;
    }
}
