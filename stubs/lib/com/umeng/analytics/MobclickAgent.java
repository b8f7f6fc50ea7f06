/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent; not served by any registry,
 * compiled with the app). A plain stand-in with the members the app calls: it sends nothing, it only
 * logs the session's page resumes and pauses.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }
}
