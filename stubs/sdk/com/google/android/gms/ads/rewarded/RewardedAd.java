// Stand-in for the Google Mobile Ads SDK, which no registry here serves: every ad unit that is
// named loads, and every ad shown runs to its end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        deliver(adUnitId, loadCallback, new RewardedAd());
    }

    /**
     * The reward always fires, as if watched to the end, and carries an empty RewardItem.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        present(new Runnable() {
            @Override
            public void run() {
                rewardListener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
