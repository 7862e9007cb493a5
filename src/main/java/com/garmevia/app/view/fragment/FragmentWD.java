/*
 * Shows one web page in a fragment with the same flow as FragmentTabWeb, differing in its layout,
 * log tag, private defaultUrl and client class. onCreate resolves the address from the
 * "key_fragment" argument or defaultUrl. onCreateView inflates the layout, configures the WebView,
 * and posts the load to loadHandler one second later. WdWebViewClient sends link navigations out
 * to other activities, and onDestroy cancels the pending load before destroying the WebView.
 */
package com.garmevia.app.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevia.app.R;
import com.garmevia.app.config.DownloadHandler;
import com.garmevia.app.config.JsBridge;
import com.garmevia.app.ui.ContentLoadingSmoothProgressBar;
import com.garmevia.app.view.activity.WebActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FragmentWD extends Fragment {
    private final String assetIndexUrl = "file:///android_asset/index.html";

    private ContentLoadingSmoothProgressBar progressBar;
    /**
     * Fallback address; private, so subclasses cannot replace it.
     */
    private String defaultUrl = "https://m.rong360.com/ask/";
    /**
     * Set in onCreate; the delayed runnable reads it when it fires.
     */
    String url;
    private WebView webView;
    /**
     * Created with the constructing thread's looper; carries the delayed load and is cleared in
     * onDestroy.
     */
    private final Handler loadHandler = new Handler();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without a bundle.
        if (getArguments() != null) {
            url = getArguments().getString("key_fragment");
        }
        // Covers a missing bundle, a missing key and an empty string alike.
        if (TextUtils.isEmpty(url)) {
            url = defaultUrl;
        }
        Log.d("FragmentWD", "final LOAN_URL=" + url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wd, null);
        // webView is assigned here, so this must precede posting the runnable that uses it.
        initViews(view);
        Log.d("FragmentWD", "onCreateView" + getTag());
        // Runs 1000 ms after view creation unless onDestroy removes it first.
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 1000);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_loan_webview);
        progressBar = (ContentLoadingSmoothProgressBar) view.findViewById(R.id.fragment_loan_progress_bar);
        initWebSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued callback, so the delayed load cannot run once the fragment is gone.
        loadHandler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // Page scripts, and with them any calls into the bridge added below, need JavaScript
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        //关闭webView中缓存
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);


        // From Honeycomb on, pinch zoom is kept while the on-screen zoom buttons are hidden;
        // earlier versions lack setDisplayZoomControls and get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        // Lays pages out at their viewport width, then zooms out so the whole width fits.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置启动定位
        webSettings.setGeolocationEnabled(true);
        // No cached copy is used, so every load comes from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.setWebViewClient(new WdWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView webview, boolean isDialog, boolean isUseToast, Message message) {
                // Supplies a new child WebView for a requested window: it is added under the
                // requester, returned through message.obj's transport, and the message is sent so
                // loading continues in it.
                WebView childView = new WebView(getActivity());
                webview.addView(childView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(childView);
                message.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("FragmentWD", "progress=" + getTag() + newProgress);
                // The bar hides only at exactly 100 and shows for anything lower.
                if (newProgress == 100) {
                    progressBar.hide();
                } else {
                    progressBar.show();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("FragmentWD", "title=" + getTag() + title);
            }
        });
        webView.setDownloadListener(new DownloadHandler(getActivity()));

        // The "TtdkAndroid" bridge exists only on API 17 and up; older devices never get it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(getActivity()), "TtdkAndroid");
        }
    }

    /**
     * Intercepts navigations from the loaded page so they never replace this fragment's page.
     */
    class WdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("FragmentWD", "shouldOverrideUrlLoading=" + getTag());
            Log.d("FragmentWD", "shouldOverrideUrlLoading url=" + url);
            // true means the WebView skips the URL; an exception flips it to false so the WebView
            // loads it in place.
            boolean result = true;
            try {
                // Links with mailto:, geo: or tel: prefixes, or ending in ".apk", go to a system
                // ACTION_VIEW handler; every other link opens WebActivity with the URL as the
                // WEB_URL extra.
                if (!TextUtils.isEmpty(url) && (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.endsWith(".apk"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If nothing can handle the intent, the thrown exception is caught below.
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra(WebActivity.WEB_URL, url);
                    // Fails with an exception if the fragment is detached and getContext() is
                    // null; the catch handles it.
                    getContext().startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("FragmentWD", e.toString());
                result = false;
            }
            return result;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("FragmentWD", getTag() + "page finish");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("FragmentWD", "onReceivedError");
        }

        // 证书无效时不继续加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
