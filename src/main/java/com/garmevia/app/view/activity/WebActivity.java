/*
 * Shows one web page in the imported smtt WebView. The page address and first header title come in
 * as intent extras under WEB_URL and WEB_TITLE. onCreate sets up the header views, then configures
 * the WebView and loads the address; the chrome client drives the loading dialog and the title.
 * When a page file input asks for a file, a bottom picker offers camera or gallery, and every path
 * through it ends in onActivityResult, which answers whichever upload callback the page registered
 * and then clears it. The back key and the back button both step through page history before
 * closing the activity.
 */
package com.garmevia.app.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.TextView;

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

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. ArticleAdapter passes both; CardAdapter and
     * ProductAdapter pass only the URL.
     */
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_TITLE = "WEB_TITLE";

    private String url;
    private String title;
    private TextView titleView;
    private Dialog progressDialog;
    public WebView mWebView;
    /**
     * One request code serves the picker dialog and the camera and gallery launches;
     * onActivityResult and handleChooserResult ignore results under any other code.
     */
    public static final int SYSFILECHOOSER_RESULTCODE = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        url = getIntent().getStringExtra(WEB_URL);
        // A missing WEB_TITLE gives null, which leaves the header blank until onReceivedTitle
        // supplies the page's own title.
        title = getIntent().getStringExtra(WEB_TITLE);
        // Views must exist first, because initWebSettings uses mWebView and its chrome client
        // writes to titleView and progressDialog.
        initViews();
        initWebSettings();
    }

    private void initViews() {
        findViewById(R.id.web_back).setOnClickListener(this);
        findViewById(R.id.web_close).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setText(title);
        progressDialog = AppUtils.createLoadingDialog(this);
        mWebView = (WebView) findViewById(R.id.web_webview);
    }

    private void initWebSettings() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setSupportMultipleWindows(false);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        // From Honeycomb on, pinch zoom stays on while the on-screen zoom buttons are hidden;
        // older versions get no built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        } else {
            mWebView.getSettings().setBuiltInZoomControls(false);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // With the app cache off as well, page loads come from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.requestFocus();
        mWebView.setWebViewClient(new UrlWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                AppUtils.askGeolocation(WebActivity.this, origin, callback);
            }

            // The loading dialog is shown at every progress value below 100 and dismissed at 100;
            // any exception from show or dismiss is swallowed, so it cannot interrupt the page
            // load.
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    if (newProgress == 100) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                }
                super.onProgressChanged(view, newProgress);
            }

            // Puts the document title in the header and also logs that title as an analytics
            // event.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                AVAnalytics.onEvent(WebActivity.this, title);
            }

            // Newer, multi-URI file input: the callback is stored and true is returned, telling
            // the WebView the answer will come later through handleChooserResult.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadCallbacks = filePathCallback;
                chooseFile("");
                return true;
            }

            // Older, single-URI file input: its callback is kept in a separate field so
            // onActivityResult can tell which form to answer.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadCallback = uploadMsg;
                chooseFile(acceptType);
            }

        });
        //Download Listener
        mWebView.setDownloadListener(new DownloadHandler(this));
        //JavascriptInterface
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page scripts reach JsBridge under the name TtdkAndroid, registered only on API 17
            // and later.
            mWebView.addJavascriptInterface(new JsBridge(this), "TtdkAndroid");
        }
        // Loading starts only after the clients and listeners are attached, so the first page
        // callbacks reach them.
        mWebView.loadUrl(url);
    }

    /**
     * Pending page callbacks. Each is nulled once answered, so a later chooser request on the page
     * can store a fresh one.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbacks;

    /**
     * Every chooser request, whatever its accept type, opens the same camera/gallery picker.
     */
    private void chooseFile(String type) {
        showPickerDialog(SYSFILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This method is also called directly with RESULT_CANCELED and a null intent, by the
        // picker's cancel listener and by openGallery/openCamera when no app handles the intent.
        // That way the page still gets an answer.
        if (requestCode == SYSFILECHOOSER_RESULTCODE) {
            if (uploadCallback != null || uploadCallbacks != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                // Example: a gallery pick returns a content URI in getData(), but a camera shot
                // saved through EXTRA_OUTPUT returns no data, so the temp file that openCamera
                // named is substituted.
                if (result == null && resultCode == Activity.RESULT_OK) {
                    // 拍照返回时没有数据，使用拍照时指定的输出文件
                    result = Uri.fromFile(new File(getImageCacheDir(), "webpictemp.jpg"));
                }
                // The array callback gets its own decoding in handleChooserResult; the single
                // callback receives the URI found above, or null on cancel.
                if (uploadCallbacks != null) {
                    handleChooserResult(requestCode, resultCode, intent);
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != SYSFILECHOOSER_RESULTCODE || uploadCallbacks == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // Success with neither a data string nor clip data means the camera path, so the temp
            // capture file is returned.
            if (intent == null || (intent.getDataString() == null && intent.getClipData() == null)) {
                File file = new File(getImageCacheDir(), "webpictemp.jpg");
                if (file != null) {
                    results = new Uri[]{Uri.fromFile(file)};
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data yields one URI per item, but a non-null data string then replaces the
                // array with one element. Example: three clip items and no data string give three
                // URIs; one item plus a data string gives only the data string's URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Null on failure or cancel tells the page that no file was chosen; the field is cleared
        // right after.
        uploadCallbacks.onReceiveValue(results);
        uploadCallbacks = null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_back:
                // Goes back in page history when possible; otherwise closes the activity.
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    finish();
                break;
            case R.id.web_close:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The hardware back key mirrors the header back button; other keys, and back with no
        // history, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Built lazily on the first request and reused after that; its listeners keep the request code
     * from that first call.
     */
    Dialog pickerDialog;

    private void openGallery(int requestCode) {
        // Picks only images from external media.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast("无法打开图库");
            // With no gallery app, no result would ever arrive, so the page is answered with a
            // cancel here.
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    private void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uses the same file name that onActivityResult and handleChooserResult read back, so the
        // capture is found there.
        File file = new File(getImageCacheDir(), "webpictemp.jpg");
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast("无法打开相机应用");
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Returns the public DCIM folder when external storage is mounted on API 8 or later, or
     * creates a folder under the storage root on older versions. When storage is not mounted it
     * returns null, and new File(null, name) then resolves to the bare name.
     */
    private File getImageCacheDir() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File rootPath = null;
        if (sdCardExist) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                rootPath = new File(Environment.getExternalStorageDirectory() + "/data/com.stdk.temp/");
                if (!rootPath.exists()) {
                    rootPath.mkdirs();
                }
            }
        }
        return rootPath;
    }

    private void showPickerDialog(final int requestCode) {
        if (pickerDialog == null) {
            pickerDialog = new Dialog(this, R.style.takepicturedialog);
            pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
            View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
            pickerDialog.setContentView(viewDialog);
            pickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView takePhoto = (TextView) viewDialog.findViewById(R.id.takepicture);
            TextView pickPhoto = (TextView) viewDialog.findViewById(R.id.selectpicture);
            TextView cancel = (TextView) viewDialog.findViewById(R.id.cancel);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the cancel listener, so the camera result is the
                    // only answer the page gets.
                    pickerDialog.dismiss();
                    openCamera(requestCode);
                }
            });
            pickPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    openGallery(requestCode);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() is used instead of dismiss() so the cancel listener below runs.
                    pickerDialog.cancel();
                }
            });
            // 取消选择时也回复网页，否则网页的文件选择不再打开
            pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            });
        }
        pickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are closed before the WebView is destroyed; any exception during this
        // teardown is swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (pickerDialog != null) {
                pickerDialog.dismiss();
            }
            mWebView.destroy();
        } catch (Exception ex) {

        }
    }

    class UrlWebViewClient extends WebViewClient {

        // Mail, map, phone and APK links are handed to external apps
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself; any other URL returns
            // false and loads in place. Example: a tel: link or a link ending in .apk goes to an
            // ACTION_VIEW handler.
            boolean ret = false;
            if (!TextUtils.isEmpty(url) && (url.startsWith("mailto:")
                    || url.startsWith("geo:") || url.startsWith("tel:")
                    || url.endsWith(".apk"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("没有可以打开此链接的应用");
                }
                // True is still returned when no app can open the link, so the WebView never tries
                // to load that scheme.
                ret = true;
            }
            return ret;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }
}
