// Stand-in for the StartApp ads SDK: it shows no ad and only logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    private static final String TAG = "StartApp";

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(TAG, "showSplash");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void showAd() {
        // Only logs, whereas StartApp's showAd displays an ad.
        Log.i(TAG, "showAd");
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }
}
