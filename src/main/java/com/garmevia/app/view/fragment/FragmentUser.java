/*
 * Builds the user tab. onCreateView inflates the layout, writes the version name from
 * AppUtils.getVersionName into the hint view, and registers the fragment as click listener on four
 * views. onClick dispatches by view id to fixed toasts or to AboutActivity.
 */
package com.garmevia.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.app.R;
import com.garmevia.app.config.AppUtils;
import com.garmevia.app.view.activity.AboutActivity;

public class FragmentUser extends Fragment implements View.OnClickListener{

    /**
     * Kept as a field and given this listener, but its clicks reach the switch's default branch
     * and do nothing.
     */
    private TextView userNameView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, null);
        view.findViewById(R.id.user_dingdan).setOnClickListener(this);
        view.findViewById(R.id.user_version).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.user_version_hint)).setText("版本:V"+ AppUtils.getVersionName(getContext()));
        view.findViewById(R.id.user_about).setOnClickListener(this);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        userNameView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // user_name and any other id fall through to default with no action.
        switch (v.getId()){
            case R.id.user_dingdan:
                // The message is fixed; no records are looked up.
                Toast.makeText(getContext(), "暂无记录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_version:
                // Shown unconditionally; no update check happens here.
                Toast.makeText(getContext(), "当前版本已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_about:
                Intent intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }
}
