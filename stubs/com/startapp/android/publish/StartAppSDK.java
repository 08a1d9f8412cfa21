// Stand-in for the StartApp ads SDK: it sends nothing and only logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
        // Only logs; StartApp's init sets the SDK up.
        Log.i("StartApp", "init " + developerId + " " + appId + " returnAds=" + returnAds);
    }
}
