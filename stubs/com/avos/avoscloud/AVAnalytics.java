/*
 * Stand-in for LeanCloud's analytics SDK (com.avos.avoscloud), a service that no registry here serves
 * and that is not rebuilt: onEvent writes the event to the log and sends nothing.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    public static void onEvent(Context context, String eventId) {
        Log.i("AVAnalytics", "onEvent: " + eventId);
    }
}
