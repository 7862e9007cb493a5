/*
 * Builds the app's bottom tab bar from a fixed configuration string that lists title and type
 * pairs. Each entry is turned into a fragment class, icon and title, stored in MainTabConfig under
 * a key, and then addTab reads that entry back to build the tab indicator and attach the fragment.
 * Known type codes map to fixed fragments, any code containing ARTICAL maps to the article
 * fragment, and anything else is treated as a web address. If parsing throws, four preset keys are
 * added instead. Back returns to the first tab, and a second press within two seconds finishes the
 * activity.
 */
package com.garmevia.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.garmevia.app.R;
import com.garmevia.app.bean.MainConfigData;
import com.garmevia.app.config.MainTabConfig;
import com.garmevia.app.view.fragment.FragmentArtical;
import com.garmevia.app.view.fragment.FragmentGL;
import com.garmevia.app.view.fragment.FragmentSina;
import com.garmevia.app.view.fragment.FragmentTX;
import com.garmevia.app.view.fragment.FragmentTabWeb;
import com.garmevia.app.view.fragment.FragmentUser;
import com.garmevia.app.view.fragment.FragmentWD;
import com.garmevia.app.view.widget.NoRclFragmentTabHost;

/**
 * 这个类用于上架使用，使用参数化Fragment实现应用框架
 */


public class SpTabActivity extends BaseActivity {
    private final String tag = "SpTabActivity";
    private NoRclFragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sptab);
        initTabs();
        // Logs one AVAnalytics event each time the screen is created, as a page-view count.
        AVAnalytics.onEvent(this, "用于上架的页面进入统计_PV");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean needExit = false;
            // Back on any tab other than the first switches to tab 0 instead of starting the exit
            // check.
            if (tabHost.getCurrentTab() != 0) {
                tabHost.setCurrentTab(0);
            } else {
                // Same two-second window as a double click: the first press stores the time and
                // shows a toast, and a second press within 2000 ms finishes the activity.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToast("再按一次离开" + getResources().getString(R.string.app_name));
                } else {
                    needExit = true;
                }
            }

            if (needExit) {
                this.finish();
            }
            // Back is always consumed, so super.onKeyUp never sees it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private long lastBackPressTime = 0;

    /**
     * Icons are chosen by the entry's position modulo 10, so an eleventh entry would reuse the
     * first selector.
     */
    int[] tabIcons = new int[]{
            R.drawable.tab01_selector,
            R.drawable.tab02_selector,
            R.drawable.tab03_selector,
            R.drawable.tab04_selector,
            R.drawable.tab05_selector,
            R.drawable.tab06_selector,
            R.drawable.tab07_selector,
            R.drawable.tab08_selector,
            R.drawable.tab09_selector,
            R.drawable.tab10_selector,
    };

    private void initTabs() {
        tabHost = (NoRclFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_tabcontent);
        try {
            // 每项为“标题@@类型或网址”，项之间以“__”分隔
            String[] items = "申请页面@@https://m.lender.example/index.do?method=ac&artId=5820160000006702&nwd_ext_aid=YOUR_AID&source_id=__攻略@@ARTICAL02__我的@@USER__"
                    .split("__");
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                // An entry without "@@" leaves params with one element, and reading params[1]
                // throws, which sends control to the fallback in the catch block.
                String[] params = item.split("@@");
                // Entries with an empty type or NL are skipped, but they still use up an index, so
                // later tabs keep the icon for their position.
                if (!TextUtils.isEmpty(params[1]) && !"NL".equals(params[1])) {
                    int icon = tabIcons[i % tabIcons.length];
                    // NP1 and NP2 register nothing here, so they rely on MainTabConfig already
                    // holding main_hot and main_balance.
                    if ("NP1".equals(params[1])) {
                        addTab("main_hot", icon, params[0]);
                    } else if ("NP2".equals(params[1])) {
                        addTab("main_balance", icon, params[0]);
                    } else if ("SINA".equals(params[1])) {
                        MainTabConfig.putTab("main_sina", new MainConfigData(FragmentSina.class, icon, params[0], ""));
                        addTab("main_sina", -1, "");
                    } else if ("TX".equals(params[1])) {
                        MainTabConfig.putTab("main_tx", new MainConfigData(FragmentTX.class, icon, params[0], ""));
                        addTab("main_tx", -1, "");
                    } else if ("GL".equals(params[1])) {
                        MainTabConfig.putTab("main_gl", new MainConfigData(FragmentGL.class, icon, params[0], ""));
                        addTab("main_gl", -1, "");
                    } else if ("WD".equals(params[1])) {
                        MainTabConfig.putTab("main_wd", new MainConfigData(FragmentWD.class, icon, params[0], ""));
                        addTab("main_wd", -1, "");
                    } else if ("USER".equals(params[1])) {
                        MainTabConfig.putTab("main_user", new MainConfigData(FragmentUser.class, icon, params[0], ""));
                        addTab("main_user", -1, "");
                    } else if (params[1].contains("ARTICAL")) {
                        // The type code is used both in the key and as the fragment parameter. For
                        // example, ARTICAL02 is stored as main_ARTICAL02, and its fragment
                        // receives "ARTICAL02".
                        MainTabConfig.putTab("main_" + params[1], new MainConfigData(FragmentArtical.class, icon, params[0], params[1]));
                        addTab("main_" + params[1], -1, "");
                    } else {
                        // Web tabs are keyed by position, so the first entry here becomes
                        // sptabcfg0, with its URL passed as the fragment parameter.
                        String key = "sptabcfg" + i;
                        MainTabConfig.putTab(key, new MainConfigData(FragmentTabWeb.class, icon, params[0], params[1]));
                        addTab(key, -1, "");
                    }
                }
            }
        } catch (Exception e) {
            // The fallback adds four preset keys, after any tabs added before the failure, and
            // needs each key already registered in MainTabConfig.
            addTab("main_hot", -1, "");
            addTab("main_balance", -1, "");
            addTab("main_rate", -1, "");
            addTab("main_pay", -1, "");
        }
    }

    private void addTab(String key, int icon, String title) {
        // A registered entry is needed for every key passed in, because its params are read before
        // the null check below.
        MainConfigData tab = MainTabConfig.getTab(key);
        Bundle bundle = null;
        // The fragment gets a Bundle with "key_fragment" only when the entry has non-empty params,
        // such as a URL or an article code.
        if (!TextUtils.isEmpty(tab.getParams())) {
            bundle = new Bundle();
            bundle.putString("key_fragment", tab.getParams());
        }
        if (tab != null) {
            // An icon of -1 or a blank title keeps the selector and name already stored in the
            // entry, which is how all calls from initTabs behave.
            if (icon > 0) {
                tab.setTabSelector(icon);
            }

            if (!TextUtils.isEmpty(title)) {
                tab.setTabName(title);
            }

            View indicatorView = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
            TextView tabTitle = (TextView) indicatorView.findViewById(R.id.tab_indicator_title);
            tabTitle.setText(tab.getTabName());
            ImageView tabImg = (ImageView) indicatorView.findViewById(R.id.tab_indicator_img);
            tabImg.setImageResource(tab.getTabSelector());
            // The tab spec's tag is the config key, and the fragment class from the entry is
            // created with the bundle built above.
            tabHost.addTab(tabHost.newTabSpec(key).setIndicator(indicatorView), tab.getFg(), bundle);
        }
        // The divider is cleared after each addition so no divider appears between tabs.
        tabHost.getTabWidget().setDividerDrawable(null);
    }
}
