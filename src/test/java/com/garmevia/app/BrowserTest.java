/*
 * Robolectric tests for the two in-app browser screens, driving the platform WebView under the X5
 * view through its shadow. Each test opens a screen with a fixed page address and title, calls the
 * web clients directly, and checks what results: title text, loading dialog, started intents,
 * finishing state, toasts, and values handed back to the page. The helpers build screens, reach
 * the inner WebView, search analytics log lines, and drive the location prompt and the picture
 * chooser dialog.
 */
package com.garmevia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garmevia.app.config.JsBridge;
import com.garmevia.app.view.activity.NoheaderWebActivity;
import com.garmevia.app.view.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The address every screen loads; tests compare it with the last loaded URL.
     */
    static final String PAGE = "https://page.example/index.html";

    /**
     * Runs the screen through its whole startup with the page and title extras, so the page load
     * has already been issued when this returns.
     */
    private Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent().putExtra(WebActivity.WEB_URL, PAGE).putExtra(WebActivity.WEB_TITLE, "标题");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The platform WebView that the X5 WebView of the screen runs on. */
    static WebView innerWebView(View x5WebView) {
        // Casts the X5 view's inner view to the platform WebView, so that its shadow can report
        // clients, the loaded URL and goBack calls.
        return (WebView) ((com.tencent.smtt.sdk.WebView) x5WebView).getView();
    }

    static boolean loggedEvent(String event) {
        // Matches by suffix across every log line tagged AVAnalytics, so the event text only has
        // to end the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVAnalytics")) {
            if (item.msg.endsWith(event)) {
                return true;
            }
        }
        return false;
    }

    /** A page that asks for the location gets no answer until the user gives one. */
    static void assertLocationAskedFirst(WebView page) {
        final List<Boolean> answers = new ArrayList<>();
        // Calls the prompt directly, as a page would, with a callback that records each allow flag
        // it receives.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(PAGE, new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        });
        // No answer may arrive before the user taps a button.
        assertTrue(answers.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so that any posted answer arrives before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one answer, false, which comes from the refuse button.
        assertEquals(Arrays.asList(false), answers);
    }

    /**
     * Walks the screen with a header through its title, loading dialog, analytics, location
     * prompt, certificate error, and both ways of going back.
     */
    @Test
    public void browserLoadsThePageShowsItsTitleAndGoesBack() {
        WebActivity activity = (WebActivity) open(WebActivity.class);
        TextView title = (TextView) activity.findViewById(R.id.web_title);
        assertEquals("标题", title.getText().toString());
        WebView page = innerWebView(activity.mWebView);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals(PAGE, shadowPage.getLastLoadedUrl());
        // Page scripts must see the bridge under this exact name.
        assertTrue(shadowPage.getJavascriptInterface("TtdkAndroid") instanceof JsBridge);

        WebChromeClient chrome = shadowPage.getWebChromeClient();
        // Progress 30 shows the loading dialog and 100 hides it; the same dialog instance is
        // checked both times.
        chrome.onProgressChanged(page, 30);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        chrome.onProgressChanged(page, 100);
        assertFalse(loading.isShowing());
        // A received page title replaces the header text and is also logged as an analytics event.
        chrome.onReceivedTitle(page, "页面标题");
        assertEquals("页面标题", title.getText().toString());
        assertTrue(loggedEvent("页面标题"));
        assertLocationAskedFirst(page);

        final boolean[] cancelled = {false};
        // A certificate error must cancel the load; only cancel is overridden, to record that it
        // was chosen.
        shadowPage.getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE));
        assertTrue(cancelled[0]);

        // With history, both the back button and the back key go back within the page instead of
        // closing it, giving two goBack calls in total.
        shadowPage.setCanGoBack(true);
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowPage.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Without history, the back button finishes the screen.
        shadowPage.setCanGoBack(false);
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());

        // A fresh screen checks that the close button finishes it at once.
        Activity other = open(WebActivity.class);
        other.findViewById(R.id.web_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void externalSchemesGoToTheSystemAndOtherLinksLoadInPlace() {
        Activity activity = open(WebActivity.class);
        WebView page = innerWebView(activity.findViewById(R.id.web_webview));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Mail, phone, map and apk download links are each taken over and sent to the system as
        // VIEW intents that carry the same address.
        for (String link : Arrays.asList("mailto:a@b.example", "tel:10086", "geo:0,0", "https://dl.example/app.apk")) {
            assertTrue(client.shouldOverrideUrlLoading(page, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        // An ordinary web link stays in the page and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://page.example/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From here on, starting an activity that nothing resolves throws, so both screens must
        // still return true for a phone link without crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Class<? extends Activity> screen : Arrays.asList(WebActivity.class, NoheaderWebActivity.class)) {
            page = innerWebView(open(screen).findViewById(R.id.web_webview));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        }
    }

    /**
     * Registers a fake resolving activity, so package manager queries for this intent are not
     * empty.
     */
    private static void canResolve(Activity activity, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "media.example";
        info.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The device's media store, which turns the camera's output file into a content Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers every call with one fixed content address under EXTRA_STREAM, whatever method is
         * requested; the remaining overrides are empty stubs.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Checks that the chooser dialog is open, taps a row, and expects the dialog to close. It then
     * delivers the given result to the request that was started and returns that request's intent
     * for further checks.
     */
    private static Intent pickAndAnswer(Activity activity, int row, int resultCode, Intent result) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(row).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        return request.intent;
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() throws Exception {
        // The chooser runs with storage reported as mounted and the media authority served by the
        // stub provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (Class<? extends Activity> screen : Arrays.asList(WebActivity.class, NoheaderWebActivity.class)) {
            Activity activity = open(screen);
            // Both the camera and gallery intents resolve, so the chooser has something to launch.
            canResolve(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            canResolve(activity, new Intent(Intent.ACTION_PICK).setType("image/*"));
            WebView page = innerWebView(activity.findViewById(R.id.web_webview));
            WebChromeClient chrome = shadowOf(page).getWebChromeClient();
            final List<Object> received = new ArrayList<>();
            ValueCallback<Uri[]> files = new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    received.add(value);
                }
            };
            Uri picture = Uri.parse("content://media.example/images/1");

            // Array callback with the camera row: the capture intent carries an output target, and
            // the data URI of the result reaches the page as a one-element array.
            assertTrue(chrome.onShowFileChooser(page, files, null));
            Intent camera = pickAndAnswer(activity, R.id.takepicture, Activity.RESULT_OK, new Intent().setData(picture));
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            assertArrayEquals(new Uri[]{picture}, (Uri[]) received.get(0));

            // The gallery row with a cancelled result hands back null, not an empty array.
            chrome.onShowFileChooser(page, files, null);
            assertEquals(Intent.ACTION_PICK, pickAndAnswer(activity, R.id.selectpicture, Activity.RESULT_CANCELED, null).getAction());
            assertNull(received.get(1));

            ValueCallback<Uri> file = new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    received.add(value);
                }
            };
            // The single-file callback is not part of the public WebChromeClient API, so it is
            // looked up on the subclass and called through reflection.
            Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
            openFileChooser.setAccessible(true);
            openFileChooser.invoke(chrome, file, "image/*", "");
            // A gallery result with data hands the picked address straight back.
            pickAndAnswer(activity, R.id.selectpicture, Activity.RESULT_OK, new Intent().setData(picture));
            assertEquals(picture, received.get(2));
            openFileChooser.invoke(chrome, file, "image/*", "");
            // A camera result without data falls back to the temporary capture file,
            // webpictemp.jpg.
            pickAndAnswer(activity, R.id.takepicture, Activity.RESULT_OK, new Intent());
            assertEquals("webpictemp.jpg", ((Uri) received.get(3)).getLastPathSegment());

            // The array callback uses the same fallback to the capture file.
            chrome.onShowFileChooser(page, files, null);
            pickAndAnswer(activity, R.id.takepicture, Activity.RESULT_OK, new Intent());
            assertEquals("webpictemp.jpg", ((Uri[]) received.get(4))[0].getLastPathSegment());
            chrome.onShowFileChooser(page, files, null);
            // The cancel button closes the chooser, and once pending work runs the page gets null,
            // so it is not left waiting; that makes six answers in total.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(6, received.size());
            assertNull(received.get(5));
        }
    }

    @Test
    public void headerlessBrowserAsksBeforeLeavingTheApp() {
        Activity activity = open(NoheaderWebActivity.class);
        // The header is hidden on this screen, yet the same page load and location prompt rules
        // still apply.
        assertEquals(View.GONE, activity.findViewById(R.id.web_header).getVisibility());
        WebView page = innerWebView(activity.findViewById(R.id.web_webview));
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertLocationAskedFirst(page);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history, back goes back once within the page.
        shadowOf(page).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        // Without history, the first back only shows the press-again toast and the second back
        // finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出" + activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageDownloadGoesToTheSystem() {
        Activity activity = open(WebActivity.class);
        WebView page = innerWebView(activity.findViewById(R.id.web_webview));
        // A download from the page leaves the app through a VIEW intent for its address.
        shadowOf(page).getDownloadListener().onDownloadStart("https://dl.example/file.zip", "agent", "", "application/zip", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://dl.example/file.zip", started.getDataString());
    }
}
