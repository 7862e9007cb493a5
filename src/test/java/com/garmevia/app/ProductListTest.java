/*
 * Robolectric tests of the native product list tabs, run against a MockWebServer. startServer
 * points the app at the server by writing base_url into the default shared preferences. Its
 * dispatcher answers each request path from the answers map and returns status 500 for any path
 * not in the map. addTab hosts the tab fragment that MainTabConfig names for a key inside a bare
 * FragmentActivity. openTab then waits until the pull-to-refresh spinner is gone and fills the
 * list rows. The tests check banners, product and card rows, tips, error toasts, answers that
 * arrive too late, and banner looping.
 */
package com.garmevia.app;

import android.animation.AnimationHandler;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.app.config.MainTabConfig;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.widget.NewLooperPager;
import com.garmevia.app.view.widget.pull2refresh.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    /**
     * This is a JSON member, not a whole object, so it can be spliced into answers. The empty pic
     * values give the image loader nothing to fetch.
     */
    static final String BANNERS = "\"bannerList\":[{\"pic\":\"\",\"url\":\"https://b.example/1\"},"
            + "{\"pic\":\"\",\"url\":\"https://b.example/2\"}]";
    /**
     * The object is left open, ending in a comma, and each test appends its own tip fields and the
     * closing brace. The first product fills every field. The second has only name, tags and url,
     * and productWithoutApplyCountHidesIt relies on that. Tags are split at "|", so "低息|秒批|免抵押"
     * becomes three tag views.
     */
    static final String HOT = "{" + BANNERS + ",\"hotList\":["
            + "{\"logo\":\"\",\"name\":\"快贷\",\"tags\":\"低息|秒批|免抵押\",\"balance\":\"5000元\",\"rateDesc\":\"日利率\","
            + "\"rate\":\"0.05%\",\"subTitle\":\"当天到账\",\"url\":\"https://p.example/1\",\"num\":\"1234人申请\"},"
            + "{\"name\":\"慢贷\",\"tags\":\"稳\",\"url\":\"https://p.example/2\"}],";

    /**
     * JUnit makes a new instance for each test, so every test gets its own server and answers map.
     */
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new HashMap<>();
    private FragmentActivity activity;
    private PtrFrameLayout ptr;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = answers.get(request.getPath());
                // A path missing from answers gets a 500, which is how a test gets an unusable
                // answer without adding one.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // commit() writes synchronously, so base_url is stored before the tab sends its first
        // request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("base_url", server.url("/").toString()).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Opens a built-in tab as the tab host does; its first request starts. */
    private Fragment addTab(String key) {
        // The activity field is replaced on each call, so assertions after a second addTab or
        // openTab check only the newest activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is created with null arguments from the class that MainTabConfig gives for
        // the key.
        Fragment tab = Fragment.instantiate(activity, MainTabConfig.getTab(key).getFg().getName(), null);
        // commitNow runs the transaction at once, so getView() is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // ptr must be set here, because waitForAnswer reads the spinner from it.
        ptr = (PtrFrameLayout) tab.getView().findViewById(R.id.hot_ptr);
        // Robolectric's main looper is paused, so 100 ms of looper time is advanced to run the
        // posted work that starts the first request.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return tab;
    }

    /** Opens a built-in tab and waits for its first answer. */
    private ListView openTab(String key, int listId) throws Exception {
        Fragment tab = addTab(key);
        waitForAnswer();
        ListView list = (ListView) tab.getView().findViewById(listId);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The request runs on a real network thread, so this loop sleeps real time and idles the
     * looper to deliver callbacks. It gives up after 500 rounds of 10 ms, about 5 seconds, and
     * then fails if the spinner at child 1 of ptr is still visible.
     */
    private void waitForAnswer() throws InterruptedException {
        View spinner = ptr.getChildAt(1);
        for (int i = 0; i < 500 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** Binding a row again, as scrolling does, starts no second blink of its apply count. */
    private static void assertRebindKeepsOneBlink(ListView list, View row) {
        int running = AnimationHandler.getAnimationCount();
        list.getAdapter().getView(1, row, list);
        assertEquals(running, AnimationHandler.getAnimationCount());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null event skips the analytics check. Otherwise the event name must have been logged.
     */
    private void assertOpened(String url, String event) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra(WebActivity.WEB_URL));
        assertTrue(event == null || BrowserTest.loggedEvent(event));
    }

    @Test
    public void hotLoansShowBannersProductsAndTipsAndRefreshOnPull() throws Exception {
        answers.put("/hot", HOT + "\"showTips\":\"1\",\"showTipsInfo\":\"理性借贷\",\"exceptPkg\":\"other.app\"}");
        ListView list = openTab("main_hot", R.id.loan_hot_list);
        // takeRequest blocks until the server has recorded a request, and then its path is
        // checked.
        assertEquals("/hot", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_all_tips).getVisibility());
        assertEquals("理性借贷", text(activity.getWindow().getDecorView(), R.id.main_all_tips));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_banner_pagger).getVisibility());
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.main_banner_dots);
        // One dot is made per banner: two banners give two dots.
        assertEquals(2, dots.getChildCount());
        ((NewLooperPager) activity.findViewById(R.id.main_banner_pagger)).setCurrentItem(1);
        assertEquals(R.drawable.stdk_banner_indicator_nor, MainScreenTest.imageResource((ImageView) dots.getChildAt(0)));
        assertEquals(R.drawable.stdk_banner_indicator_sel, MainScreenTest.imageResource((ImageView) dots.getChildAt(1)));

        // Two products give a count of 3, so there is one extra row at position 0 and the products
        // start at child 1.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("快贷", text(row, R.id.product_name));
        // The product's empty logo leaves the default rounded shape drawable in place.
        assertEquals(R.drawable.stdk_netimg_default_fillet_shape,
                MainScreenTest.imageResource((ImageView) row.findViewById(R.id.product_logo)));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.product_tags);
        assertEquals(3, tags.getChildCount());
        assertEquals("秒批", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.tag_a_TextColor2), ((TextView) tags.getChildAt(1)).getCurrentTextColor());
        assertEquals("5000元", text(row, R.id.product_balance));
        assertEquals("日利率", text(row, R.id.product_rate_desc));
        assertEquals("0.05%", text(row, R.id.product_rate));
        assertEquals("当天到账", text(row, R.id.product_desc));
        assertEquals(View.VISIBLE, row.findViewById(R.id.apply_num_main).getVisibility());
        assertEquals("1234人申请", text(row, R.id.apply_num));
        assertRebindKeepsOneBlink(list, row);

        // Both the whole row and the apply button of the next row open the product page. Each logs
        // an event whose name ends with the product's name.
        row.performClick();
        assertOpened("https://p.example/1", "原生产品列表点击统计_快贷");
        list.getChildAt(2).findViewById(R.id.product_apply).performClick();
        assertOpened("https://p.example/2", "原生产品列表点击统计_慢贷");

        // DOWN at y=10 and MOVE to y=300 at the same instant drag the list 290 px down. The test
        // expects this to start a second request.
        long now = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300, 0));
        waitForAnswer();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void productWithoutApplyCountHidesIt() throws Exception {
        answers.put("/hot", HOT + "\"showTips\":\"0\"}");
        ListView list = openTab("main_hot", R.id.loan_hot_list);
        // The second product has no num field, so its apply count row is GONE.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.apply_num_main).getVisibility());
    }

    @Test
    public void tipsAreHiddenWhenOffOrWhenThisAppIsExcepted() throws Exception {
        // Tips are off, so they stay hidden even though a tip text is given.
        answers.put("/hot", HOT + "\"showTips\":\"0\",\"showTipsInfo\":\"理性借贷\",\"exceptPkg\":\"\"}");
        openTab("main_hot", R.id.loan_hot_list);
        assertEquals(View.GONE, activity.findViewById(R.id.main_all_tips).getVisibility());
        // Tips are on, but exceptPkg lists this app's package among comma-separated names, so the
        // tips are still hidden. The second openTab builds a new activity, so no visibility is
        // left over from the first.
        answers.put("/hot", HOT + "\"showTips\":\"1\",\"showTipsInfo\":\"理性借贷\",\"exceptPkg\":\"a.b,com.garmevia.app\"}");
        openTab("main_hot", R.id.loan_hot_list);
        assertEquals(View.GONE, activity.findViewById(R.id.main_all_tips).getVisibility());
    }

    @Test
    public void unreachableServerAndUnusableAnswerEachGiveTheirToast() throws Exception {
        // The server is up but has no /hot answer, so it returns a 500, and that gives the first
        // toast. After shutdown the balance tab cannot connect, and that gives the other toast.
        openTab("main_hot", R.id.loan_hot_list);
        assertEquals("出了点小问题^_^", ShadowToast.getTextOfLatestToast());
        server.shutdown();
        openTab("main_balance", R.id.card_list);
        assertEquals("暂无数据^_^", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerArrivingAfterTheTabIsClosedIsDropped() throws Exception {
        // Every request now gets a 500 only after a 300 ms header delay, so the answer arrives
        // after the tab is removed.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500).setHeadersDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        for (String key : new String[]{"main_hot", "main_balance"}) {
            Fragment tab = addTab(key);
            // The tab is removed before the answer arrives. The null toast shows that the late
            // failure was not reported, and because no toast was shown the second round is checked
            // as well.
            activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            waitForAnswer();
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void cardsShowTheirApplyCountAndOpenTheirPage() throws Exception {
        answers.put("/card", "{\"bannerList\":[],\"cardList\":[{\"pic\":\"\",\"title\":\"白金卡\","
                + "\"url\":\"https://c.example/1\",\"num\":\"88人申请\"}],\"showTips\":\"0\"}");
        ListView list = openTab("main_balance", R.id.card_list);
        assertEquals(View.GONE, activity.findViewById(R.id.main_banner_pagger).getVisibility());
        // One card plus the leading row gives a count of 2. The empty bannerList hides the pager.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("88人申请", text(row, R.id.apply_num));
        assertRebindKeepsOneBlink(list, row);
        row.performClick();
        assertOpened("https://c.example/1", "原生产品列表点击统计_白金卡");
    }

    @Test
    public void bannersTurnByThemselvesAndOpenTheirPage() throws Exception {
        // An empty hotList leaves only the two banners to test.
        answers.put("/hot", "{" + BANNERS + ",\"hotList\":[]}");
        openTab("main_hot", R.id.loan_hot_list);
        NewLooperPager pager = (NewLooperPager) activity.findViewById(R.id.main_banner_pagger);
        // Page 0 belongs to the first banner. No analytics event is checked for banners.
        pager.getChildAt(0).performClick();
        assertOpened("https://b.example/1", null);
        assertEquals(0, pager.getCurrentItem());
        // Each LOOP_INTERVAL plus 500 ms of looper time turns one page. With two banners the
        // second turn wraps from page 1 back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(NewLooperPager.LOOP_INTERVAL + 500, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(NewLooperPager.LOOP_INTERVAL + 500, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }
}
