/*
 * Tab host that keeps one fragment per tab alive and switches between them with hide and show
 * inside a single transaction. setup(context, manager, containerId) must run before addTab and
 * before the view is attached, because the change listener uses the stored manager and context.
 * Each tab's TabHost content is an empty placeholder view; what the user sees is the fragment
 * placed in the container.
 */
package com.garmevia.app.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 不回收Fragment的TabHost：标签第一次显示时创建它的Fragment，之后切换标签时只隐藏和显示，
 * 网页标签切回来时不会重新加载
 */
public class NoRclFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The tab whose fragment is currently shown; null until the first change.
     */
    private TabInfo lastTab;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Filled lazily on the tab's first selection, either from the manager or by creating a new
         * fragment.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public NoRclFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // An empty view only, since TabHost needs some content; the real page is the
                // fragment.
                return new View(context);
            }
        });
        tabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 与 FragmentTabHost 一样，显示时确保当前标签的Fragment已加入
        onTabChanged(getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        // Scans every tab without stopping, so with duplicate tags the last one added wins. An
        // unknown tag leaves newTab null and the method does nothing.
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Selecting the tab that is already shown, or attaching again after it is shown, does
        // nothing.
        if (newTab == null || newTab == lastTab) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (lastTab != null) {
            ft.hide(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // 页面重建时沿用FragmentManager恢复的Fragment
            newTab.fragment = fragmentManager.findFragmentByTag(newTab.tag);
        }
        if (newTab.fragment == null) {
            // Created from the class name with the tab's arguments and added under the tab's tag,
            // so findFragmentByTag can find it after the screen is recreated.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        lastTab = newTab;
        // commit runs asynchronously on the main thread, so the fragment changes appear after this
        // method returns.
        ft.commit();
    }
}
