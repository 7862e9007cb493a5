/*
 * Pager adapter that builds one image page per banner: Glide loads the picture with a placeholder,
 * and a tap opens the banner's link in WebActivity. The adapter keeps its own copy of the list.
 * The pager creates and removes pages on demand, and each page view serves as its own key object.
 */
package com.garmevia.app.view.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garmevia.app.R;
import com.garmevia.app.bean.BannerBean;
import com.garmevia.app.view.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<BannerBean> banners = new ArrayList<>();

    public BannerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Copies the items into the internal list, so later changes to the caller's list do not affect
     * paging. The caller then has to call notifyDataSetChanged, because the pager expects to be
     * told about count changes.
     */
    public void setBanners(List<BannerBean> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches instantiateItem, which returns the ImageView itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerBean banner = banners.get(position);
        ImageView imageView = (ImageView) inflater.inflate(R.layout.banner_item, container, false);
        Glide.with(container.getContext()).load(banner.getPic())
                .placeholder(R.drawable.stdk_netimg_default_fillet_shape)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner is captured per page, so each view opens its own link.
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                intent.putExtra(WebActivity.WEB_URL, banner.getUrl());
                view.getContext().startActivity(intent);
            }
        });
        // Inflated with attachToRoot false and added here, so destroyItem gets exactly this view
        // back to remove.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
