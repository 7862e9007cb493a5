/*
 * Shows one web page full screen in the SDK WebView, with the header bar hidden. The page URL and
 * title come from the WEB_URL and WEB_TITLE intent extras. The chrome client shows a loading
 * dialog while the page loads and copies each page title into the title view. It also sends the
 * page's file-upload requests through a bottom camera-or-gallery dialog, and onActivityResult
 * hands the chosen Uri back to whichever upload callback is pending. The view client hands mailto,
 * geo, tel and .apk links to system apps, and it cancels every SSL error. Back first steps through
 * the WebView history, then needs a second press within two seconds to exit.
 */
package com.garmevia.app.view.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;
import com.garmevia.app.config.DownloadHandler;
import com.garmevia.app.config.JsBridge;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class NoheaderWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public so other code holding this activity can reach the page, for example the JsBridge or
     * DownloadHandler that receive this activity.
     */
    public WebView mWebView;
    private TextView titleView;

    /**
     * Intent extra keys that callers use to pass the page URL and the initial title; onCreate
     * reads both before the views are set up.
     */
    public final static String WEB_URL = "WEB_URL";
    public final static String WEB_TITLE = "WEB_TITLE";
    private String urlToLoad;
    private String pageTitle;
    private Dialog loadingDialog;
    /**
     * Single-Uri callback from the older openFileChooser path; the Uri[] callback from
     * onShowFileChooser is kept separately in uploadCallbacks.
     */
    private ValueCallback<Uri> uploadCallback;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        urlToLoad = getIntent().getStringExtra(WEB_URL);
        pageTitle = getIntent().getStringExtra(WEB_TITLE);
        initViews();
        initWebView();
    }

    private void initViews() {
        findViewById(R.id.web_back).setOnClickListener(this);
        findViewById(R.id.web_close).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setText(pageTitle);
        loadingDialog = AppUtils.createLoadingDialog(this);
        mWebView = (WebView) findViewById(R.id.web_webview);

        // The header views still get listeners and a title, but the whole header is hidden, so the
        // back and close buttons are not visible.
        findViewById(R.id.web_header).setVisibility(View.GONE);
    }


    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        // Built-in zoom is turned on only from API 11, with the on-screen zoom buttons hidden;
        // older devices get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        } else {
            mWebView.getSettings().setBuiltInZoomControls(false);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Together with the app cache turned off above, every load goes to the network instead of
        // the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.requestFocus();

        mWebView.setWebViewClient(new UrlWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                AppUtils.askGeolocation(NoheaderWebActivity.this, origin, callback);
            }

            // Any progress below 100 shows the shared loading dialog, and exactly 100 dismisses
            // it; an exception from show or dismiss is ignored.
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    if (newProgress == 100) {
                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                }
                super.onProgressChanged(view, newProgress);
            }

            // Each new page title replaces the header text and is also logged as an AVAnalytics
            // event named by that title.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                AVAnalytics.onEvent(NoheaderWebActivity.this, title);
            }


            // Returning true tells the WebView the app will answer filePathCallback later, in
            // handleChooserResult, with null when the user cancels.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadCallbacks = filePathCallback;
                launchFileChooser("");
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadCallback = uploadMsg;
                launchFileChooser(acceptType);
            }
        });

        mWebView.setDownloadListener(new DownloadHandler(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is exposed to page scripts as the object TtdkAndroid, and only on API 17
            // and above.
            mWebView.addJavascriptInterface(new JsBridge(this), "TtdkAndroid");
        }
        mWebView.loadUrl(urlToLoad);
    }

    private ValueCallback<Uri[]> uploadCallbacks;
    /**
     * Shared request code for both the camera and the gallery intents, so onActivityResult treats
     * their results the same way.
     */
    public static final int SYSFILECHOOSER_RESULTCODE = 0x1001;

    /**
     * Every upload request, whatever its accept type, opens the same camera-or-gallery dialog.
     */
    private void launchFileChooser(String acceptType) {
        showPickDialog(SYSFILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are handled only while an upload callback is pending, so a stray result after
        // the callback was answered is ignored.
        if (requestCode == SYSFILECHOOSER_RESULTCODE && (uploadCallback != null || uploadCallbacks != null)) {
            // The result is null when the user cancelled or no intent came back; otherwise it is
            // the returned data Uri.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // A successful camera capture returns no data, so the Uri points at the same DCIM file
            // that takePhoto passed as EXTRA_OUTPUT.
            if (result == null && resultCode == RESULT_OK) {
                // 拍照返回时没有数据，使用拍照时指定的输出文件
                result = Uri.fromFile(new File(getPictureDir(), "webpictemp.jpg"));
            }
            // The Uri[] callback takes priority and is answered from the raw intent by
            // handleChooserResult; the single Uri computed above only goes to the older callback.
            if (uploadCallbacks != null) {
                handleChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                // Cleared so the next upload request starts fresh and a later result is not
                // delivered twice.
                uploadCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SYSFILECHOOSER_RESULTCODE && uploadCallbacks != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (intent != null && (intent.getDataString() != null || intent.getClipData() != null)) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                } else {
                    // 拍照返回时没有数据，使用拍照时指定的输出文件
                    File f = new File(getPictureDir(), "webpictemp.jpg");
                    if (f != null) {
                        results = new Uri[]{Uri.fromFile(f)};
                    }
                }
            }
            // A null value is still delivered on cancel so the page is told the chooser closed and
            // can open it again.
            uploadCallbacks.onReceiveValue(results);
            uploadCallbacks = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                // The back button walks the page history first and closes the activity only when
                // there is none; close always finishes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_close:
                finish();
                break;
        }
    }


    class UrlWebViewClient extends WebViewClient {
        /**
         * Returning true stops the WebView from loading the URL itself. For example, "tel:10086"
         * starts an ACTION_VIEW intent and returns true, while an ordinary https page returns
         * false and loads in place.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverride = false;
            // 这些链接交给系统应用打开
            if (!TextUtils.isEmpty(url) && (url.startsWith("mailto:") || url.startsWith("geo:") ||
                    url.startsWith("tel:") || url.endsWith(".apk"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app handles the link, a toast is shown, and the link is
                    // still reported as handled so the WebView does not try to load it.
                    showToast("没有可以打开此链接的应用");
                }
                isOverride = true;
            }
            return isOverride;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling means any page with a certificate problem is not loaded at all.
            sslErrorHandler.cancel();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean needExit = false;
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // Trace: lastBackPressTime starts at 0, so the first press at time t shows the
                // toast and stores t. A press at t+1500 ms is within 2000 ms and exits; a press at
                // t+2500 shows the toast again and resets the timer.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                } else {
                    needExit = true;
                }
            }
            if (needExit) {
                exit();
            }
            // Back is always consumed here, so the default handling that would finish the activity
            // never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0;

    /**
     * 从相册选择图片
     */
    private void pickFromGallery(int requestCode) {
        // If no gallery app resolves, a cancelled result is fed straight into onActivityResult so
        // the pending upload callback still gets answered with null.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickIntent, requestCode);
        } else {
            showToast("无法打开图库");
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }

    private void takePhoto(int requestCode) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The fixed name webpictemp.jpg must match the name onActivityResult and
        // handleChooserResult read back, because the camera returns no data Uri.
        File file = new File(getPictureDir(), "webpictemp.jpg");
        if (file != null) {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePhotoIntent, requestCode);
        } else {
            showToast("无法打开相机应用");
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }

    /**
     * Returns null when external storage is not mounted. From API 8 the public DCIM folder is
     * used; below that, a folder under the storage root is created on demand.
     */
    private File getPictureDir() {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/data/com.stdk.temp/");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        return file;
    }

    /**
     * Built once on the first upload request and reused afterwards; its click handlers keep the
     * request code from that first call, which is always SYSFILECHOOSER_RESULTCODE.
     */
    Dialog pickDialog;

    private void showPickDialog(final int requestCode) {
        if (pickDialog == null) {
            pickDialog = new Dialog(this, R.style.takepicturedialog);
            // The dialog sits at the bottom of the screen at full width, with a height that wraps
            // its three options.
            pickDialog.getWindow().setGravity(Gravity.BOTTOM);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
            pickDialog.setContentView(view);
            pickDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv_takepicture = (TextView) view.findViewById(R.id.takepicture);
            TextView tv_selectpicture = (TextView) view.findViewById(R.id.selectpicture);
            TextView tv_cancle = (TextView) view.findViewById(R.id.cancel);
            tv_takepicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire the cancel listener, so choosing the
                    // camera or gallery waits for that app's result instead of reporting a cancel.
                    pickDialog.dismiss();
                    takePhoto(requestCode);
                }
            });
            tv_selectpicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                    pickFromGallery(requestCode);
                }
            });
            tv_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel fires the OnCancelListener below, which answers the pending upload
                    // callback with null; tapping outside the dialog or pressing back does the
                    // same.
                    pickDialog.cancel();
                }
            });
            // 取消选择时也回复网页，否则网页的文件选择不再打开
            pickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onActivityResult(requestCode, RESULT_CANCELED, null);
                }
            });
        }
        pickDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed before the WebView is destroyed, and any exception during
        // teardown is ignored.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (pickDialog != null) {
                pickDialog.dismiss();
            }
            mWebView.destroy();
        } catch (Exception e) {
        }
    }
}
