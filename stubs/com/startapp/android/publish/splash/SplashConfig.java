// Stand-in for the StartApp splash settings: it only logs the theme asked for.
package com.startapp.android.publish.splash;

import android.util.Log;

public class SplashConfig {

    public enum Theme { GLOOMY }

    public SplashConfig setTheme(Theme theme) {
        // Only logs; StartApp's setter records the theme.
        Log.i("StartApp", "splash theme " + theme);
        return this;
    }
}
