// Stand-in for the engine's native library (libcerealbox), which can't be had here: a Robolectric
// shadow of MainActivity that answers its native methods and keeps each call it gets.
package com.dalbetro.cerealbox.host;

import com.dalbetro.cerealbox.MainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replaces MainActivity's native methods under Robolectric. Each one appends its name and
 * arguments as one line to the shared calls list, except the audio callback, which fills the
 * buffer with a sine tone and counts its pulls. reset clears both between runs. Code that reads
 * calls while it can still grow must hold its lock, as RunGame does.
 */
@Implements(MainActivity.class)
public class NativeEngine extends ShadowActivity {
    /** Each call, in order: the method's name and then its arguments, separated by spaces. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** How many times the audio thread asked for sound. */
    public static final AtomicInteger audioPulls = new AtomicInteger();

    private static double phase;

    public static void reset() {
        calls.clear();
        audioPulls.set(0);
    }

    private static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(String.valueOf(arg));
        }
        calls.add(line.toString());
    }

    // stands in for System.loadLibrary("cerealbox")
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void ndkOnCreate(android.content.res.AssetManager manager, int audioBufferSizeShorts,
                                      short[] pBuffer, String dataPath, MainActivity mainActivity) {
        // Only the buffer size and the data path are recorded; the asset manager, the audio buffer
        // and the activity are ignored.
        call("ndkOnCreate", audioBufferSizeShorts, dataPath);
    }

    @Implementation
    protected static void ndkOnAudioTrackCreated(int bufferSizeShorts) {
        call("ndkOnAudioTrackCreated", bufferSizeShorts);
    }

    @Implementation
    protected static void ndkOnApplyCutOut(float top, float bottom, float left, float right) {
        call("ndkOnApplyCutOut", top, bottom, left, right);
    }

    @Implementation
    protected static void ndkOnPause() {
        call("ndkOnPause");
    }

    @Implementation
    protected static void ndkOnResume() {
        call("ndkOnResume");
    }

    // a 440 Hz tone at 44100 Hz, the same in both channels
    @Implementation
    protected static void ndkOnUpdateAudio(short[] buffer, int lengthInFrames) {
        for (int i = 0; i < lengthInFrames; i++) {
            // Whatever the game state, this writes a fixed sine at amplitude 8000 into interleaved
            // left/right pairs, so buffer must hold 2 × lengthInFrames shorts; phase advances
            // about 0.0627 radians per frame.
            short sample = (short) (Math.sin(phase) * 8000);
            buffer[2 * i] = sample;
            buffer[2 * i + 1] = sample;
            phase += 2 * Math.PI * 440 / 44100;
        }
        audioPulls.incrementAndGet();
    }

    @Implementation
    protected static void ndkOnSurfaceCreated() {
        call("ndkOnSurfaceCreated");
    }

    @Implementation
    protected static void ndkOnSurfaceChanged(int width, int height) {
        call("ndkOnSurfaceChanged", width, height);
    }

    @Implementation
    protected static void ndkOnDrawFrame(long now) {
        call("ndkOnDrawFrame", now);
    }

    @Implementation
    protected static void ndkOnDestroy(short[] buffer) {
        call("ndkOnDestroy");
    }

    @Implementation
    protected static void ndkSetTouchData(int which, float tx, float ty) {
        call("ndkSetTouchData", which, tx, ty);
    }

    @Implementation
    protected static void ndkResetNumOfTouches() {
        call("ndkResetNumOfTouches");
    }

    @Implementation
    protected static void ndkSetNumberOfPads(int number) {
        call("ndkSetNumberOfPads", number);
    }

    @Implementation
    protected static void ndkUpdateControllerInput(int deviceNum,
                                                   boolean firePressed, boolean bPressed, boolean xPressed, boolean yPressed,
                                                   boolean lbPressed, boolean rbPressed, boolean startPressed, boolean backPressed,
                                                   float xStick, float yStick, float xRightStick, float yRightStick,
                                                   float dpadx, float dpady, float leftTrigger, float rightTrigger) {
        call("ndkUpdateControllerInput", deviceNum, firePressed, bPressed, xPressed, yPressed,
                lbPressed, rbPressed, startPressed, backPressed, xStick, yStick, xRightStick, yRightStick,
                dpadx, dpady, leftTrigger, rightTrigger);
    }

    @Implementation
    protected static void ndkBackButtonPressed() {
        call("ndkBackButtonPressed");
    }

    @Implementation
    protected static void ndkBackButtonReleased() {
        call("ndkBackButtonReleased");
    }

    @Implementation
    protected static void admobSDKDidInitialize() {
        call("admobSDKDidInitialize");
    }

    @Implementation
    protected static void admobInterstitialDidLoad() {
        call("admobInterstitialDidLoad");
    }

    @Implementation
    protected static void admobInterstitialDidFailToLoad() {
        call("admobInterstitialDidFailToLoad");
    }

    @Implementation
    protected static void admobInterstitialDidClose() {
        call("admobInterstitialDidClose");
    }

    @Implementation
    protected static void admobRewardedVideoDidLoad() {
        call("admobRewardedVideoDidLoad");
    }

    @Implementation
    protected static void admobRewardedVideoDidFailToLoad() {
        call("admobRewardedVideoDidFailToLoad");
    }

    @Implementation
    protected static void admobRewardedVideoDidClose() {
        call("admobRewardedVideoDidClose");
    }

    @Implementation
    protected static void admobAppOpenAdDidFailToLoad() {
        call("admobAppOpenAdDidFailToLoad");
    }

    @Implementation
    protected static void admobAppOpenAdDidLoad() {
        call("admobAppOpenAdDidLoad");
    }

    @Implementation
    protected static void admobAppOpenAdDidClose() {
        call("admobAppOpenAdDidClose");
    }

    @Implementation
    protected static void admobRewardedVideoDidReward() {
        call("admobRewardedVideoDidReward");
    }

    @Implementation
    protected static void storePurchaseDidFail(String productId) {
        call("storePurchaseDidFail", productId);
    }

    @Implementation
    protected static void storeDidCancelPurchases() {
        call("storeDidCancelPurchases");
    }

    @Implementation
    protected static void storeDidConfirmAck(String purchaseToken) {
        call("storeDidConfirmAck", purchaseToken);
    }

    @Implementation
    protected static void storeDidFinishQueryPurchases() {
        call("storeDidFinishQueryPurchases");
    }

    @Implementation
    protected static void storeDidPurchaseProduct(String prodID, String purchaseToken, boolean isAcknowledged) {
        call("storeDidPurchaseProduct", prodID, purchaseToken, isAcknowledged);
    }

    @Implementation
    protected static void storeDidConnect() {
        call("storeDidConnect");
    }

    @Implementation
    protected static void storeDidDisconnect() {
        call("storeDidDisconnect");
    }
}
