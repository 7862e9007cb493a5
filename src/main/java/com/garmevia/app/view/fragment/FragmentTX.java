/*
 * Web tab whose constructor sets another fixed finance news page as its default address.
 */
package com.garmevia.app.view.fragment;

/**
 * 腾讯财经的网页标签
 */
public class FragmentTX extends FragmentTabWeb {

    public FragmentTX() {
        defaultUrl = "https://finance.qq.com/";
    }
}
