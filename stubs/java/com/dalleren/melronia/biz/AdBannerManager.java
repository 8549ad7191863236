package com.dalleren.melronia.biz;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * STAND-IN for the ad banner service, which is not rebuilt here: it shows no ad and keeps the
 * banner's place empty.
 */
public class AdBannerManager {

    public void load(Activity activity, LinearLayout container, String screen) {
        container.setVisibility(View.GONE);
    }

    public void showBanner(Activity activity, LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
