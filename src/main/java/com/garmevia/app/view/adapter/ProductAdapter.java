/*
 * Binds ProductBean entries to product rows: rounded logo, name, colored tag chips, balance, rate,
 * subtitle and an optional blinking applicant count. Tapping the row or its apply button opens the
 * product URL in WebActivity and records an analytics event with the product name. Style letters,
 * both set to "A" here, choose the row layout and the tag palette: product_item_a and the
 * tagBackgroundsA/tagTextColorsA pair. setProducts replaces the list only when given a non-null
 * list, and callers refresh the list view afterwards.
 */
package com.garmevia.app.view.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.garmevia.app.R;
import com.garmevia.app.bean.ProductBean;
import com.garmevia.app.ui.FilletTransformation;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.widget.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProductBean> products;
    private Random random;
    private int itemLayout;

    public ProductAdapter(Context context) {
        this.context = context;
        products = new ArrayList<>();
        random = new Random(100);
        // The layout is chosen once here and used for every row, which suits convertView
        // recycling; that recycling reuses rows without checking their layout. An unknown letter
        // falls back to layout A.
        String itemStyle = "A";
        if ("A".equals(itemStyle)) {
            itemLayout = R.layout.product_item_a;
        } else if ("B".equals(itemStyle)) {
            itemLayout = R.layout.product_item_b;
        } else if ("C".equals(itemStyle)) {
            itemLayout = R.layout.product_item_c;
        } else {
            itemLayout = R.layout.product_item_a;
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setProducts(List<ProductBean> items) {
        // A null list leaves the current products in place instead of clearing them.
        if (items != null) {
            products.clear();
            products.addAll(items);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        ImageView product_logo = ViewHolder.findView(convertView, R.id.product_logo);
        TextView product_name = ViewHolder.findView(convertView, R.id.product_name);
        TagFlowLayout product_tags = ViewHolder.findView(convertView, R.id.product_tags);
        TextView product_balance = ViewHolder.findView(convertView, R.id.product_balance);
        TextView product_rate_desc = ViewHolder.findView(convertView, R.id.product_rate_desc);
        TextView product_rate = ViewHolder.findView(convertView, R.id.product_rate);
        TextView product_desc = ViewHolder.findView(convertView, R.id.product_desc);
        Button product_apply = ViewHolder.findView(convertView, R.id.product_apply);
        View apply_num_main = ViewHolder.findView(convertView, R.id.apply_num_main);
        TextView apply_num = ViewHolder.findView(convertView, R.id.apply_num);

        // 复用的列表项先停掉上次绑定时启动的闪烁
        ObjectAnimator lastAnimator = (ObjectAnimator) apply_num_main.getTag(R.id.apply_num_main);
        if (lastAnimator != null) {
            lastAnimator.cancel();
        }
        // Same badge handling as in CardAdapter: an empty count hides the badge, and any other
        // value shows it and starts a new blink.
        if(TextUtils.isEmpty(products.get(position).getNum())){
            apply_num_main.setVisibility(View.GONE);
        }else{
            apply_num.setText(products.get(position).getNum());
            apply_num_main.setVisibility(View.VISIBLE);
            try {
                // Blink cycle is alpha 1 to 0.5 to 1 over 2000 ms, repeating without end; the tag
                // keeps it so the next bind can cancel it.
                ObjectAnimator animator = ObjectAnimator.ofFloat(apply_num_main, "Alpha",
                        1f, 0.5f, 1f);
                animator.setDuration(2000);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
                apply_num_main.setTag(R.id.apply_num_main, animator);
            } catch (Exception ex) {

            }
        }


        try {
            // Until the logo loads, the shared placeholder shows; FilletTransformation then rounds
            // the loaded bitmap. Any exception while starting the load is ignored.
            Glide.with(product_logo.getContext()).load(products.get(position).getLogo())
                    .asBitmap()
                    .placeholder(R.drawable.stdk_netimg_default_fillet_shape)
                    .transform(new FilletTransformation(this.context))
                    .into(product_logo);
        } catch (Exception ex) {

        }
        product_name.setText(products.get(position).getName());
        try {
            String str = products.get(position).getTags();
            // Tags come as one pipe-separated string, and the pipe is escaped because split takes
            // a regex. Example: "a|b" gives two chips, and null gives none. Trailing empty pieces
            // from "a|" are dropped by split.
            String tags[] = str == null ? new String[0] : str.split("\\|");
            // A new TagAdapter is set on every bind, so a recycled row never keeps the previous
            // product's chips.
            product_tags.setAdapter(new TagAdapter<String>(tags) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // Here position is the chip's index within this row; it hides the row position
                    // of the outer getView.
                    TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
                    int[] tagBackgrounds = null;
                    int[] tagTextColors = null;
                    String tagStyle = "A";
                    if ("A".equals(tagStyle)) {
                        tagBackgrounds = tagBackgroundsA;
                        tagTextColors = tagTextColorsA;
                    } else if ("B".equals(tagStyle)) {
                        tagBackgrounds = strokeBackgrounds;
                        tagTextColors = strokeColors;
                    } else if ("C".equals(tagStyle)) {
                        tagBackgrounds = altTagBackgrounds;
                        tagTextColors = altTagTextColors;
                    } else {
                        tagBackgrounds = tagBackgroundsA;
                        tagTextColors = tagTextColorsA;
                    }

                    // Colors cycle by chip index: with the three-entry A palette, chips 0, 1, 2
                    // and 3 use entries 0, 1, 2 and 0. The background and the text color share one
                    // index, so they stay paired.
                    int i = position % tagBackgrounds.length;
                    view.setBackgroundResource(tagBackgrounds[i]);
                    view.setTextColor(context.getResources().getColor(tagTextColors[i]));
                    view.setText(s);
                    return view;
                }
            });
        } catch (Exception ex) {

        }

        product_balance.setText(products.get(position).getBalance());
        product_rate_desc.setText(products.get(position).getRateDesc());
        product_rate.setText(products.get(position).getRate());
        product_desc.setText(products.get(position).getSubTitle());
        // One listener serves both the row and the apply button, so both open the same product,
        // read at click time by the captured row position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProductUrl(products.get(position).getName(),products.get(position).getUrl());
            }
        };
        convertView.setOnClickListener(onClickListener);
        product_apply.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * No WEB_TITLE is passed, so the header starts blank and then takes the page's title.
     */
    private void openProductUrl(String name,String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.WEB_URL, url);
        context.startActivity(intent);
        AVAnalytics.onEvent(context, "原生产品列表点击统计_" + name);
    }

    private int[] tagBackgrounds = {R.drawable.tag_bg_red, R.drawable.tag_bg_yellow};
    private int[] tagTextColors = {R.color.tagTextColorRed, R.color.tagTextColorYellow};

    /**
     * Style A palette, used by the tag getView above. Both arrays are indexed with position modulo
     * the background count, so the text-color array must be at least as long.
     */
    private int[] tagBackgroundsA = {R.drawable.tag_bg_a_1, R.drawable.tag_bg_a_2,
            R.drawable.tag_bg_a_3};
    private int[] tagTextColorsA = {R.color.tag_a_TextColor1, R.color.tag_a_TextColor2,
            R.color.tag_a_TextColor3};

    /**
     * Style B palette: the same stroke outline and primary text color, repeated three times.
     */
    private int[] strokeBackgrounds = {R.drawable.rect_primary_stroke_shape
            , R.drawable.rect_primary_stroke_shape, R.drawable.rect_primary_stroke_shape};
    private int[] strokeColors = {R.color.colorPrimary, R.color.colorPrimary, R.color
            .colorPrimary};

    /**
     * Style C palette with two red/yellow pairs, so its chips alternate between the two.
     */
    private int[] altTagBackgrounds = {R.drawable.tag_bg_red, R.drawable.tag_bg_yellow};
    private int[] altTagTextColors = {R.color.tagTextColorRed, R.color.tagTextColorYellow};


}
