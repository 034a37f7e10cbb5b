/*
 * Checks that MainActivity's AdMob calls report back to the engine in the expected order. Each
 * test drives the ad API through the activity, lets the main looper run the queued ad callbacks
 * with idle(), and compares the names the engine recorded.
 */
package com.dalbetro.cerealbox;

import com.dalbetro.cerealbox.host.NativeEngine;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends StartedGame {
    @Before
    public void clearStart() {
        // Startup already logged engine calls, and clearing them leaves only what the ad code
        // sends.
        NativeEngine.reset();
    }

    @Test
    public void adMobStartSetsTestDevicesAndTellsEngine() {
        activity.initAdMobSDK();
        idle();
        assertEquals(Arrays.asList("admobSDKDidInitialize"), calls());
        // The activity is expected to register this device ID as an AdMob test device.
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds()
                .contains("B3EEABB8EE11C2BE770B684D95219ECB"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        activity.initInterstitial("unit");
        activity.loadInterstitial(true);
        idle();
        activity.showInterstitial();
        idle();
        assertEquals(Arrays.asList("admobInterstitialDidLoad", "admobInterstitialDidClose"), calls());
    }

    @Test
    public void rewardedVideoRewardsClosesAndPreloadsTheNext() {
        activity.initRewardedVideoAd("unit");
        activity.loadRewardedVideoAd(false);
        idle();
        activity.showRewardedVideoAd();
        idle();
        // Closing the rewarded ad starts the next load, which is why a second DidLoad follows.
        assertEquals(Arrays.asList("admobRewardedVideoDidLoad", "admobRewardedVideoDidReward",
                "admobRewardedVideoDidClose", "admobRewardedVideoDidLoad"), calls());
    }

    @Test
    public void appOpenAdIsShownAsSoonAsItLoads() {
        activity.initAppOpenAd("unit");
        // There is no show call here, because the app-open ad is expected to show as soon as it
        // loads and then close.
        activity.loadAppOpenAd(false);
        idle();
        assertEquals(Arrays.asList("admobAppOpenAdDidLoad", "admobAppOpenAdDidClose"), calls());
    }

    @Test
    public void interstitialWithoutUnitTellsNothing() {
        // Without initInterstitial there is no unit, so loading sends nothing, not even a failure.
        activity.loadInterstitial(false);
        idle();
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void emptyUnitIdsFailToLoad() {
        activity.initInterstitial("");
        activity.loadInterstitial(false);
        activity.initRewardedVideoAd("");
        activity.loadRewardedVideoAd(false);
        activity.initAppOpenAd("");
        activity.loadAppOpenAd(false);
        idle();
        assertEquals(Arrays.asList("admobInterstitialDidFailToLoad", "admobRewardedVideoDidFailToLoad",
                "admobAppOpenAdDidFailToLoad"), calls());
    }
}
