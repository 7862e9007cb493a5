/*
 * Shows a product list headed by a banner carousel with dot indicators and an optional tips line,
 * filled from the hot-loans request. onCreateView builds the list and header and arms a delayed
 * auto-refresh. The refresh handler calls loadData, whose callback ends the animation, passes
 * banners to showBanners and products to ProductAdapter, and updates the tips line. The views are
 * held in fields because the callback and the page listener use them later. Request failures and
 * errors while applying the data end in a toast.
 */
package com.garmevia.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.app.R;
import com.garmevia.app.api.ConverterFactoryProvider;
import com.garmevia.app.api.ProductService;
import com.garmevia.app.bean.BannerBean;
import com.garmevia.app.bean.HotBean;
import com.garmevia.app.config.PreferenceStore;
import com.garmevia.app.view.adapter.BannerAdapter;
import com.garmevia.app.view.adapter.ProductAdapter;
import com.garmevia.app.view.widget.NewLooperPager;
import com.garmevia.app.view.widget.pull2refresh.PtrFrameLayout;
import com.garmevia.app.view.widget.pull2refresh.PtrHandler;
import com.garmevia.app.view.widget.pull2refresh.PtrHelper;
import com.garmevia.app.view.widget.pull2refresh.PtrMetialFrameLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentHotLoan extends Fragment {

    private ListView listView;
    private NewLooperPager bannerPager;
    private LinearLayout dotsLayout;

    private ProductAdapter hotAdapter;
    private BannerAdapter bannerAdapter;

    /**
     * Kept so each new BannerAdapter in showBanners gets the inflater this view was built with.
     */
    private LayoutInflater layoutInflater;
    private PtrMetialFrameLayout refreshLayout;

    private TextView tipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        View contentView = inflater.inflate(R.layout.fragment_loan_hot, container, false);
        initRefresh(contentView);

        listView = (ListView) contentView.findViewById(R.id.loan_hot_list);
        View headerView = inflater.inflate(R.layout.fragment_loan_header, null);
        tipsView = (TextView) headerView.findViewById(R.id.main_all_tips);
        bannerPager = (NewLooperPager) headerView.findViewById(R.id.main_banner_pagger);
        dotsLayout = (LinearLayout) headerView.findViewById(R.id.main_banner_dots);
        // Adding the header before setAdapter keeps it working on older ListView versions, which
        // require that order.
        listView.addHeaderView(headerView);
        hotAdapter = new ProductAdapter(getActivity());
        listView.setAdapter(hotAdapter);
        return contentView;
    }

    private void initRefresh(View contentView) {
        refreshLayout = (PtrMetialFrameLayout) contentView.findViewById(R.id.hot_ptr);
        // After 100 ms, autoRefresh triggers onRefreshBegin and so loadData. The first fetch
        // happens without a user pull, and by then the handler below is registered.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 100);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull gesture may start only when PtrHelper, given the frame, list and
                // header, allows it.
                return PtrHelper.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }



    private void showBanners(List<BannerBean> bannerBeanList) {
        // With no banners, or a null list, the pager is hidden.
        if (bannerBeanList != null && bannerBeanList.size() >= 1) {
            bannerPager.setVisibility(View.VISIBLE);
            // A late response can arrive after detachment, when getResources and getActivity
            // cannot be used, so the indicator and adapter are set up only while attached.
            if (isAdded()) {
                // Converts 5 dp to whole pixels; density 3.0 gives 15, and 2.75 gives 13 after
                // truncation.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density);
                // Clearing and re-adding yields one dot per banner on every refresh: the first is
                // selected, and the rest are padded dp5 on the left.
                dotsLayout.removeAllViews();
                for (int i = 0; i < bannerBeanList.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.stdk_banner_indicator_sel);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageView.setImageResource(R.drawable.stdk_banner_indicator_nor);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setPadding(dp5, 0, 0, 0);
                    }
                    dotsLayout.addView(imageView);
                }
                // With one banner there is nothing to switch between, so the dots are hidden.
                if (dotsLayout.getChildCount() <= 1) {
                    dotsLayout.setVisibility(View.GONE);
                } else {
                    dotsLayout.setVisibility(View.VISIBLE);
                }

                bannerAdapter = new BannerAdapter(layoutInflater);
                bannerAdapter.setBanners(bannerBeanList);
                bannerPager.setAdapter(bannerAdapter);
                bannerAdapter.notifyDataSetChanged();
                // Because each load calls this method, old listeners are cleared before a new one
                // is added.
                bannerPager.clearOnPageChangeListeners();
                if (bannerAdapter.getCount() > 1) {
                    bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Pager positions can run past the banner count, so the modulo picks
                            // the dot; with 4 banners, position 9 selects dot 1.
                            int index = position % bannerAdapter.getCount();
                            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                                ImageView dotImage = (ImageView) dotsLayout.getChildAt(i);
                                if (i == index) {
                                    dotImage.setImageResource(R.drawable.stdk_banner_indicator_sel);
                                } else {
                                    dotImage.setImageResource(R.drawable.stdk_banner_indicator_nor);
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }


    private void loadData() {
        // Each load builds a fresh Retrofit with the base URL currently in PreferenceStore. The
        // call is enqueued, and Retrofit on Android calls back on the main thread.
        Retrofit retrofit  = new Retrofit.Builder().baseUrl(PreferenceStore.getInstance(getActivity()).getBaseUrl())
                .addConverterFactory(ConverterFactoryProvider.create()).build();
        final ProductService service = retrofit.create(ProductService.class);
        service.getHotLoans().enqueue(new Callback<HotBean>() {
            @Override
            public void onResponse(Call<HotBean> call, Response<HotBean> response) {
                // Ending the refresh first ensures the animation stops even if applying the body
                // throws.
                refreshLayout.refreshComplete();
                // A null body or any other exception while applying the data is caught and shown
                // as the error toast.
                try{
                    showBanners(response.body().getBannerList());
                    hotAdapter.setProducts(response.body().getHotList());
                    hotAdapter.notifyDataSetChanged();
                    // The tips text appears only for showTips equal to "1" when this app's package
                    // name is not in the exception package list. Other showTips values hide the
                    // line, and "1" with a listed package leaves it unchanged.
                    if(!TextUtils.isEmpty(response.body().getShowTips()) && "1".equals(response.body().getShowTips())){
                        if(!response.body().getExceptPkg().contains(getContext().getPackageName())){
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(response.body().getShowTipsInfo());
                        }
                    }else{
                        tipsView.setVisibility(View.GONE);
                    }
                }catch(Exception e){
                    showToast("出了点小问题^_^");
                }
            }

            @Override
            public void onFailure(Call<HotBean> call, Throwable t) {
                // On failure the animation is ended before the no-data toast.
                refreshLayout.refreshComplete();
                showToast("暂无数据^_^");
            }
        });
    }

    private void showToast(String msg) {
        // 离开页面后才返回的结果不再提示
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
