/*
 * Web tab whose constructor sets a fixed finance news page as its default address.
 */
package com.garmevia.app.view.fragment;

/**
 * 新浪财经的网页标签
 */
public class FragmentSina extends FragmentTabWeb {

    public FragmentSina() {
        defaultUrl = "https://finance.sina.cn/";
    }
}
