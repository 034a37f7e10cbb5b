// Stand-in for the Google Mobile Ads SDK, which no registry here serves: every ad unit that is
// named loads, and every ad shown runs to its end.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's interstitial, rewarded and app-open ads share: loading on the main thread
 * and a show that runs from showed to dismissed.
 */
public class FullScreenAd {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;

    /** Answers loadCallback with ad, or with a LoadAdError when no unit id is given. */
    protected static <AdT> void deliver(String adUnitId, final AdLoadCallback<AdT> loadCallback, final AdT ad) {
        final boolean named = adUnitId != null && !adUnitId.isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (named) {
                    loadCallback.onAdLoaded(ad);
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid ad unit id", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad: reward, if any, runs between showed and dismissed. */
    protected void present(final Runnable reward) {
        // Never calls onAdImpression, onAdClicked or onAdFailedToShowFullScreenContent, and a
        // second show replays the run, whereas the SDK fails a show of an ad already shown.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (reward != null) {
                    reward.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
