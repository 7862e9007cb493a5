/*
 * Shows an article screen with a header image and a list, both chosen by an article type code.
 * onCreate derives the code from the fragment arguments. onCreateView then uses that code for the
 * drawable lookup and for ArticleAdapter.loadArticles, so the code must be set before the view is
 * built.
 */
package com.garmevia.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;
import com.garmevia.app.view.adapter.ArticleAdapter;

public class FragmentArtical extends Fragment {
    private ListView articalList;
    private ArticleAdapter articalAdapter;

    String articalType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Strips "ARTICAL" from the argument, so "ARTICAL03" becomes "03". Missing arguments
            // or an empty result fall back to "01" below.
            articalType = args.getString("key_fragment").replaceAll("ARTICAL", "");
        }
        if (TextUtils.isEmpty(articalType)) {
            articalType = "01";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_artical, null);
        ImageView articalHeader = (ImageView) contentView.findViewById(R.id.artical_header);
        try{
            // Builds a name such as "arheader03". If the lookup throws, the header uses arheader01
            // instead.
            articalHeader.setImageResource(AppUtils.getDrawableId(getContext(),"arheader"+articalType));
        }catch(Exception e){
            articalHeader.setImageResource(R.drawable.arheader01);
        }
        articalList = (ListView) contentView.findViewById(R.id.artical_list);
        articalAdapter = new ArticleAdapter(getContext());
        articalList.setAdapter(articalAdapter);
        articalAdapter.loadArticles(articalType);
        articalAdapter.notifyDataSetChanged();
        return contentView;
    }

}
