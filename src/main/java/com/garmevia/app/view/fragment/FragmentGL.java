/*
 * Hosts a web page in a fragment. onCreate picks the URL from the arguments or a default, and
 * onCreateView finds the WebView and progress bar, configures them and loads that URL. Tapped
 * links do not navigate in place: LinkWebViewClient hands them to the system or to WebActivity. A
 * chrome client drives the progress bar and geolocation prompts, a download listener takes
 * downloads, and a JavaScript bridge is exposed on newer Android.
 */
package com.garmevia.app.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;
import com.garmevia.app.config.DownloadHandler;
import com.garmevia.app.config.JsBridge;
import com.garmevia.app.ui.ContentLoadingSmoothProgressBar;
import com.garmevia.app.view.activity.WebActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FragmentGL extends Fragment {

    private String defaultUrl = "https://m.rong360.com/article?pn=2&type=120";

    String currentUrl;

    private final String assetIndexUrl = "file:///android_asset/index.html";

    private WebView webView;
    private ContentLoadingSmoothProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "key_fragment" argument carries the URL. A missing or empty value falls back to
            // defaultUrl.
            currentUrl = getArguments().getString("key_fragment");
        }
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = defaultUrl;
        }
        Log.d("FragmentTabWeb", "final LOAN_URL=" + currentUrl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gl, null);
        initViews(view);
        Log.d("FragmentTabWeb", "onCreateView" + getTag());
        webView.loadUrl(currentUrl);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_loan_webview);
        progressBar = (ContentLoadingSmoothProgressBar) view.findViewById(R.id.fragment_loan_progress_bar);
        configWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is released when the fragment goes away and must not be used after this
        // call.
        webView.destroy();
    }

    private void configWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // With the app cache off and LOAD_NO_CACHE below, every load goes to the network. DOM
        // storage and the database remain available to pages.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // setDisplayZoomControls exists from Honeycomb. Newer devices get pinch zoom with the
        // on-screen buttons hidden; older ones get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }

        // A wide viewport with overview mode scales a wide page to fit the screen width on first
        // load.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        // Page scripts reach the JsBridge object as TtdkAndroid, and it is registered only from
        // API 17 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(getActivity()), "TtdkAndroid");
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                AppUtils.askGeolocation(getActivity(), origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("FragmentTabWeb", "progress=" + getTag() + newProgress);
                // The bar shows for any progress below 100 and hides once loading completes.
                if (newProgress == 100) {
                    progressBar.hide();
                } else {
                    progressBar.show();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setDownloadListener(new DownloadHandler(getActivity()));
    }


    class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("FragmentTabWeb", "shouldOverrideUrlLoading=" + getTag());
            Log.d("FragmentTabWeb", "shouldOverrideUrlLoading url=" + url);
            try {
                // mailto:, geo: and tel: links, and URLs ending in .apk, go out as ACTION_VIEW
                // intents; for example, "tel:123" goes to whatever app handles tel: links. Every
                // other URL, including an empty one, opens in WebActivity.
                if ((!TextUtils.isEmpty(url)) && (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.endsWith
                        (".apk"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    Intent webIntent = new Intent(getContext(), WebActivity.class);
                    webIntent.putExtra(WebActivity.WEB_URL, url);
                    getContext().startActivity(webIntent);
                }
            } catch (Exception e) {
                Log.e("FragmentTabWeb", e.toString());
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so that page is not shown.
            handler.cancel();
        }

    }

}
