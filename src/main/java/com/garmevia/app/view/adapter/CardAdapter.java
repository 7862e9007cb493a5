/*
 * Binds CardItemBean entries to card rows, each showing a remote image and an optional blinking
 * count badge. Tapping a card opens its URL in WebActivity and records an analytics event.
 * setCards replaces the backing list, and callers refresh the list view afterwards.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.garmevia.app.R;
import com.garmevia.app.bean.CardItemBean;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CardItemBean> cards = new ArrayList<>();

    public CardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_item, viewGroup, false);
        }
        ImageView imageView = ViewHolder.findView(convertView, R.id.card_item_img);
        View apply_num_main = ViewHolder.findView(convertView, R.id.apply_num_main);
        TextView apply_num = ViewHolder.findView(convertView, R.id.apply_num);

        // 复用的列表项先停掉上次绑定时启动的闪烁
        ObjectAnimator lastAnimator = (ObjectAnimator) apply_num_main.getTag(R.id.apply_num_main);
        if (lastAnimator != null) {
            lastAnimator.cancel();
        }
        // An empty or null count hides the badge; the animator from the last bind was already
        // cancelled above, so a hidden badge stops blinking.
        if (TextUtils.isEmpty(cards.get(position).getNum())) {
            apply_num_main.setVisibility(View.GONE);
        } else {
            apply_num.setText(cards.get(position).getNum());
            apply_num_main.setVisibility(View.VISIBLE);
            try {
                // Alpha runs 1 to 0.5 and back to 1 over 2000 ms and restarts forever. It is
                // stored in the badge's tag, keyed by the badge id, so the next bind of this
                // recycled row can cancel it.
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
            // Glide shows the placeholder until the bitmap arrives; any exception thrown while
            // starting the load is ignored.
            Glide.with(imageView.getContext()).load(cards.get(position).getPic())
                    .asBitmap()
                    .placeholder(R.drawable.stdk_netimg_default_fillet_shape)
                    .into(imageView);
        } catch (Exception ex) {

        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is read from the current list at click time, using the position
                // captured when the row was bound.
                openCardUrl(cards.get(position).getTitle(), cards.get(position).getUrl());
            }
        });
        return convertView;
    }
    /**
     * No WEB_TITLE is passed, so the header shows the page's own title once it arrives.
     */
    private void openCardUrl(String title,String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.WEB_URL, url);
        context.startActivity(intent);
        AVAnalytics.onEvent(context, "原生产品列表点击统计_" + title);
    }
    /**
     * Copies into the adapter's own list; the argument must be non-null, because addAll is called
     * on it.
     */
    public void setCards(List<CardItemBean> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
    }


}
