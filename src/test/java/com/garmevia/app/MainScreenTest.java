/*
 * Robolectric tests that drive the tab screen SpTabActivity the way a user would. openApp builds a
 * fresh activity before each test. showTab switches tabs, runs the queued main-thread work and
 * returns the single fragment left visible. The tests check the tab indicators, which fragment
 * each tab shows and that it is reused, the state after the activity is recreated, the back-key
 * sequence, the article list and the user page with its About screen.
 */
package com.garmevia.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garmevia.app.view.activity.AboutActivity;
import com.garmevia.app.view.activity.SpTabActivity;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.fragment.FragmentArtical;
import com.garmevia.app.view.fragment.FragmentTabWeb;
import com.garmevia.app.view.fragment.FragmentUser;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both fields are rebuilt by openApp before every test, so no test sees tab state left by
     * another.
     */
    private SpTabActivity activity;
    private TabHost tabHost;

    @Before
    public void openApp() {
        // setup() takes the activity through create, start, resume and visible, so the tab host
        // and its first fragment exist before any test step runs.
        activity = Robolectric.buildActivity(SpTabActivity.class).setup().get();
        tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    /**
     * Returns null when no fragment is visible, and fails at once if a second one is, so every
     * caller also checks that exactly one tab fragment is shown.
     */
    private Fragment showTab(int index) {
        tabHost.setCurrentTab(index);
        // Switching tabs queues fragment transactions on the main looper, and idling it runs them
        // before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Null slots in the fragment list are skipped. A second fragment that is not hidden
            // makes the assertion fail because shown is already set, which shows that tabs are
            // switched by hiding and showing.
            if (fragment != null && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * Reads, through Robolectric's drawable shadow, the resource id the drawable was inflated
     * from. It is package-private static so ProductListTest can reuse it.
     */
    static int imageResource(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherBuildsItsThreeTabsAndShowsTheTappedOne() {
        // The three arrays are parallel: index i of each describes the same tab, so they must keep
        // the same length and order.
        String[] tags = {"sptabcfg0", "main_ARTICAL02", "main_user"};
        String[] titles = {"申请页面", "攻略", "我的"};
        int[] icons = {R.drawable.tab01_selector, R.drawable.tab02_selector, R.drawable.tab03_selector};
        for (int i = 0; i < tags.length; i++) {
            // TabHost gives no getter for a spec's indicator, so the spec is found by tag and its
            // indicator view is read back through Robolectric's shadows.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabHost)).getSpecByTag(tags[i]));
            View indicator = spec.getIndicatorAsView();
            assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.tab_indicator_title)).getText().toString());
            assertEquals(icons[i], imageResource((ImageView) indicator.findViewById(R.id.tab_indicator_img)));
        }

        Fragment first = showTab(0);
        assertTrue(first instanceof FragmentTabWeb);
        // The page address reaches the web fragment through its arguments under key_fragment. Only
        // the prefix is compared, so the query part may change.
        assertTrue(first.getArguments().getString("key_fragment").startsWith("https://m.lender.example/index.do?"));
        assertTrue(showTab(1) instanceof FragmentArtical);
        assertTrue(showTab(2) instanceof FragmentUser);
        // 切换标签时不回收：第一个标签的Fragment仍在，只是隐藏
        assertTrue(first.isAdded());
        // Identity, not just type, proves that tab 0 shows the same instance again instead of a
        // new fragment.
        assertTrue(showTab(0) == first);
    }

    @Test
    public void recreatedScreenShowsItsRestoredTabFragmentOnce() {
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // fragment manager restores its saved fragments.
        SpTabActivity recreated = Robolectric.buildActivity(SpTabActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int added = 0;
        for (Fragment fragment : recreated.getSupportFragmentManager().getFragments()) {
            added += fragment == null ? 0 : 1;
        }
        // A count of 1 means the rebuilt activity did not add a second fragment on top of the one
        // restored from saved state.
        assertEquals(1, added);
    }

    @Test
    public void backKeyReturnsToTheFirstTabThenAsksThenLeaves() {
        showTab(2);
        // One ACTION_UP event is reused for all three presses, because the activity is driven
        // through onKeyUp only.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // From tab 2 the first press is consumed (true) and only moves to tab 0.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, tabHost.getCurrentTab());
        assertFalse(activity.isFinishing());

        // On tab 0 the second press shows the toast and does not finish. The third press follows
        // with no clock advance and finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次离开" + activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * populateItems makes the ListView create its child rows without a real layout pass, so
     * getChildAt works in the callers.
     */
    private ListView showArticles() {
        View view = showTab(1).getView();
        ListView list = (ListView) view.findViewById(R.id.artical_list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void articleOpensItsPageInTheBrowser() {
        ListView list = showArticles();
        assertEquals(8, list.getAdapter().getCount());
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be read only once.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("热点资讯", started.getStringExtra(WebActivity.WEB_TITLE));
        assertEquals("http://203.0.113.10/artical/02_3.html", started.getStringExtra(WebActivity.WEB_URL));
    }

    @Test
    public void articleImagesFallBackOnTheDefaultOnes() {
        ListView list = showArticles();
        // The header is looked up from the whole activity, not from the list.
        View header = activity.findViewById(R.id.artical_header);
        assertEquals(R.drawable.arheader01, imageResource((ImageView) header));
        // Only the rows that populateItems created are checked, and each must show the same
        // default drawable.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView item = (ImageView) list.getChildAt(i).findViewById(R.id.artical_img);
            assertEquals(R.drawable.aritem01_1, imageResource(item));
        }
    }

    @Test
    public void userPageShowsVersionAndAnswersEachRow() {
        View view = showTab(2).getView();
        assertEquals("版本:V1.0", ((TextView) view.findViewById(R.id.user_version_hint)).getText().toString());
        // getTextOfLatestToast reads only the newest toast, so each assertion must come straight
        // after its own click.
        view.findViewById(R.id.user_dingdan).performClick();
        assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.user_version).performClick();
        assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.user_about).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // The About activity is built from the intent the click produced, so any extras it carries
        // reach that activity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        ArrayList<View> names = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case, so the
        // name may sit inside a longer label.
        about.getWindow().getDecorView().findViewsWithText(names, about.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(names.isEmpty());
        assertEquals("版本:V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
