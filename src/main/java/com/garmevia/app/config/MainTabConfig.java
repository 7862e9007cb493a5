/*
 * Static registry that maps string keys to tab settings. The static block fills in four entries
 * when the class loads, and callers then read them by key.
 */
package com.garmevia.app.config;

import com.garmevia.app.R;
import com.garmevia.app.bean.MainConfigData;
import com.garmevia.app.view.fragment.FragmentCard;
import com.garmevia.app.view.fragment.FragmentGL;
import com.garmevia.app.view.fragment.FragmentHotLoan;
import com.garmevia.app.view.fragment.FragmentUser;

import java.util.HashMap;

/**
 * 主页标签的配置表，内置热门贷款、信用卡、攻略和我的四个标签
 */
public class MainTabConfig {
    /**
     * Shared static map with no synchronization. putTab with an existing key replaces the old
     * entry, and getTab returns null for an unknown key.
     */
    private static final HashMap<String, MainConfigData> tabs = new HashMap<>();

    static {
        // A HashMap keeps no insertion order, so the order of the tabs on screen has to come from
        // the caller's key order.
        putTab("main_hot", new MainConfigData(FragmentHotLoan.class, R.drawable.tab01_selector, "热门贷款", ""));
        putTab("main_balance", new MainConfigData(FragmentCard.class, R.drawable.tab02_selector, "信用卡", ""));
        putTab("main_rate", new MainConfigData(FragmentGL.class, R.drawable.tab03_selector, "攻略", ""));
        putTab("main_pay", new MainConfigData(FragmentUser.class, R.drawable.tab04_selector, "我的", ""));
    }

    public static void putTab(String key, MainConfigData data) {
        tabs.put(key, data);
    }

    public static MainConfigData getTab(String key) {
        return tabs.get(key);
    }
}
