/*
 * Robolectric tests of the web-page tabs: the first tab of SpTabActivity and four standalone web
 * fragments. waitMillis advances the paused main looper so that posted and delayed work runs. The
 * tests check the first page each tab loads, the progress bar, how links are routed either to
 * WebActivity or to an ACTION_VIEW intent, and how a request for a new window is answered.
 */
package com.garmevia.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmevia.app.view.activity.SpTabActivity;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.fragment.FragmentGL;
import com.garmevia.app.view.fragment.FragmentSina;
import com.garmevia.app.view.fragment.FragmentTX;
import com.garmevia.app.view.fragment.FragmentWD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest {

    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstTabLoadsTheLenderPageAndOpensLinksInTheBrowser() {
        SpTabActivity activity = Robolectric.buildActivity(SpTabActivity.class).setup().get();
        // A full second of looper time lets the delayed page load run before the loaded URL is
        // read.
        waitMillis(1000);
        View tab = activity.getSupportFragmentManager().findFragmentByTag("sptabcfg0").getView();
        // The view with this id holds the WebView inside it, so the WebView is looked up within
        // it.
        WebView page = BrowserTest.innerWebView(tab.findViewById(R.id.fragment_loan_webview));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://m.lender.example/index.do?method=ac"));

        View progress = tab.findViewById(R.id.fragment_loan_progress_bar);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // Progress 20 must show the bar and progress 100 must hide it. The 500 ms waits let any
        // posted change take effect.
        chrome.onProgressChanged(page, 20);
        waitMillis(500);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(page, 100);
        waitMillis(500);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // A web link returns true, so it is not loaded in the tab and opens in WebActivity
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://m.lender.example/detail.do"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.lender.example/detail.do", started.getStringExtra(WebActivity.WEB_URL));
        // A tel: link also returns true and leaves as an ACTION_VIEW intent with the link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());

        // onCreateWindow gets a message that carries a WebViewTransport. The test expects the
        // fragment to place a new WebView in the transport, add it as a child of page and send the
        // message. The handler records the delivery on the main looper.
        final List<Message> delivered = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg);
            }
        };
        WebView.WebViewTransport transport = page.new WebViewTransport();
        int children = page.getChildCount();
        assertTrue(chrome.onCreateWindow(page, false, true, handler.obtainMessage(1, transport)));
        // Zero-length idling still runs the message that was already queued, so delivered has its
        // entry before it is checked.
        waitMillis(0);
        assertEquals(children + 1, page.getChildCount());
        assertNotNull(transport.getWebView());
        assertEquals(1, delivered.size());
    }

    @Test
    public void otherWebTabsLoadTheirOwnDefaultPages() {
        // The two arrays are parallel, and each fragment is hosted in a fresh activity of its own.
        Fragment[] tabs = {new FragmentWD(), new FragmentGL(), new FragmentSina(), new FragmentTX()};
        String[] pages = {"https://m.rong360.com/ask/", "https://m.rong360.com/article?pn=2&type=120",
                "https://finance.sina.cn/", "https://finance.qq.com/"};
        for (int i = 0; i < tabs.length; i++) {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs[i]).commitNow();
            waitMillis(1000);
            WebView page = BrowserTest.innerWebView(tabs[i].getView().findViewById(R.id.fragment_loan_webview));
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            // Only this fragment is checked for asking about location before its page loads.
            if (tabs[i] instanceof FragmentGL) {
                BrowserTest.assertLocationAskedFirst(page);
            }
        }
    }
}
