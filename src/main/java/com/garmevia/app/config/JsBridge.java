/*
 * Script interface object: its constructor takes a context but keeps nothing, and it exposes no
 * methods.
 */
package com.garmevia.app.config;

import android.content.Context;

/**
 * 网页中的 "TtdkAndroid" 对象；页面还没有调用任何方法
 */
public class JsBridge {

    public JsBridge(Context context) {
    }
}
