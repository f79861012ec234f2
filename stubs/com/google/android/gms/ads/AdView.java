package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: no ad network exists,
 * so every load reports onAdFailedToLoad. Only the members Paint calls.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Posted, so the listener set right after this call hears the failure. */
    public void loadAd(AdRequest adRequest) {
        // Unlike the real AdView, which requests an ad and may report onAdLoaded, this stub never
        // loads anything and only reports failure.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        adListener = null;
    }
}
