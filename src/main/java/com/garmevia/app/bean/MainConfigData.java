/*
 * Pairs a main-page tab's content class with its icon selector id, label and a parameter string;
 * MainTabConfig builds four of these when it loads. The icon and label can be changed after
 * construction, but the content class and parameters cannot.
 */
package com.garmevia.app.bean;

/**
 * 主页一个标签的配置：Fragment类、图标、标题和传给Fragment的参数
 */
public class MainConfigData {
    private Class<?> fg;
    /**
     * Drawable resource id of the tab icon selector, so R.drawable constants are passed in
     * directly.
     */
    private int tabSelector;
    private String tabName;
    /**
     * Every built-in tab in MainTabConfig passes an empty string here.
     */
    private String params;

    public MainConfigData(Class<?> fg, int tabSelector, String tabName, String params) {
        this.fg = fg;
        this.tabSelector = tabSelector;
        this.tabName = tabName;
        this.params = params;
    }

    public Class<?> getFg() {
        return fg;
    }

    public int getTabSelector() {
        return tabSelector;
    }

    public void setTabSelector(int tabSelector) {
        this.tabSelector = tabSelector;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getParams() {
        return params;
    }
}
