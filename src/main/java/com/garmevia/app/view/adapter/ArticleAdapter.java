/*
 * Lists eight article thumbnails for a topic, and a tapped row opens the matching article page in
 * WebActivity. loadArticles fills the list with keys of the form topic_1 to topic_8; getView turns
 * each key into a drawable name for the thumbnail and into a page path. loadArticles does not
 * notify observers, so callers refresh the list view after calling it.
 */
package com.garmevia.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;
import com.garmevia.app.view.activity.WebActivity;
import com.garmevia.app.view.widget.ViewHolder;

import java.util.ArrayList;

public class ArticleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;

    public ArticleAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.artical_item, viewGroup,
                    false);
        }
        ImageView imageView = ViewHolder.findView(convertView, R.id.artical_img);
        try{
            // The drawable name is "aritem" plus the key, for example key abc_3 looks up
            // aritemabc_3. Any exception during lookup or binding falls back to the default image.
            int resId=AppUtils.getDrawableId(context,"aritem"+items.get(i));
            imageView.setImageResource(resId);
        }catch (Exception ex){
            imageView.setImageResource(R.drawable.aritem01_1);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra(WebActivity.WEB_TITLE,"热点资讯");
                // The page path is the key plus ".html" under the article directory; the title
                // extra is a fixed header text.
                intent.putExtra(WebActivity.WEB_URL,
                        "http://203.0.113.10/artical/" + items.get(i)+".html");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void loadArticles(String title) {
        items.clear();
        // i runs from 1 to 8, so each load replaces the list with exactly eight keys.
        for (int i = 1; i < 9; i++) {
            items.add(title+"_"+i);
        }
    }

}
