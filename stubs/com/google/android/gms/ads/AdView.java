// Stand-in for the Google mobile ads banner: an empty view that only logs each ad request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only logs; Google's AdView fetches and shows a banner here.
        Log.i("GoogleAds", "loadAd banner");
    }
}
