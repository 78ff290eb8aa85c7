/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), which is not
 * served by the registries here and is not rebuilt. It is a plain View that the layout inflates:
 * it shows an empty band, loads nothing, and only remembers the calls the activity makes, so a
 * test can see that the request and the lifecycle calls arrive.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * This only stores the request, while the SDK's AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
