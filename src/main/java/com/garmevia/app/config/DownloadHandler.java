/*
 * Receives download requests from the X5 web view and hands the URL to whatever system app handles
 * a VIEW intent for it. The MIME type, size and headers are ignored.
 */
package com.garmevia.app.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * 网页中的下载交给系统处理
 */
public class DownloadHandler implements DownloadListener {
    private Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
