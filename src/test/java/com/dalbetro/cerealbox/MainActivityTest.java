/*
 * Checks MainActivity's startup, frames, audio, lifecycle and window setup through the engine
 * calls it records and Robolectric's shadows. Each test starts from the game StartedGame launched,
 * and tests that want only their own calls clear the record with NativeEngine.reset() first. Audio
 * runs on the activity's own thread, so the audio tests sleep the real thread, while UI timing is
 * driven by moving the main looper's clock.
 */
package com.dalbetro.cerealbox;

import android.content.Intent;
import android.graphics.Insets;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dalbetro.cerealbox.host.NativeEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StartedGame {
    /**
     * These flags are masked in the checks because other UI flags may be set as well.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Test
    public void startHandsTheEngineItsBufferFolderAndPads() {
        String filesDir = activity.getFilesDir().getAbsolutePath() + "/";
        // The data folder is passed with a trailing slash.
        assertTrue(calls().contains("ndkOnCreate 176400 " + filesDir));
        assertTrue(calls().contains("ndkSetNumberOfPads 0"));
        assertTrue(activity.audioThread.isAlive());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.audioTrack.getPlayState());
    }

    @Test
    public void refusedLicenceShowsPaywallAndFinishes() {
        // With BillingClient reset, the licence check fails during setup, and the activity is
        // expected to launch an IntentSender and finish.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesPassPadInputFirstAndReapplyImmersiveAfterASecond() {
        plugPad(5);
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0, 5, 0));
        View decor = activity.getWindow().getDecorView();
        // Cleared so the test can see when a frame restores immersive mode.
        decor.setSystemUiVisibility(0);
        NativeEngine.reset();

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        renderer.onDrawFrame(null);
        List<String> calls = calls();
        // Pad input comes before ndkOnDrawFrame. Y values are sent negated, which gives -0.0 for
        // the idle Y sticks and 1.0 for D-pad up.
        assertEquals(Arrays.asList("ndkOnSurfaceCreated", "ndkOnSurfaceChanged 1920 1080",
                "ndkUpdateControllerInput 0 false false false false false false false false " +
                        "0.0 -0.0 0.0 -0.0 0.0 1.0 0.0 0.0"), calls.subList(0, 3));
        assertTrue(calls.get(3).startsWith("ndkOnDrawFrame "));
        // The first frame leaves the flags alone, and only after the looper clock moves 1000 ms
        // does a frame reapply them.
        assertEquals(0, decor.getSystemUiVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        renderer.onDrawFrame(null);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void soundIsWrittenUntilPausedAndEndsOnDestroy() throws InterruptedException {
        final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
                writes.add(data);
            }
        });
        // This is half the buffer in bytes, at 4 bytes per stereo 16-bit frame; for example, a
        // 7056-frame buffer gives 3528 × 4 = 14112.
        int halfBufferBytes = activity.audioTrack.getBufferSizeInFrames() / 2 * 4;
        Thread.sleep(200);
        assertFalse(writes.isEmpty());
        assertEquals(halfBufferBytes, writes.get(0).length);
        // The first write must carry engine sound, not silence.
        assertFalse(Arrays.equals(new byte[halfBufferBytes], writes.get(0)));

        controller.pause();
        Thread.sleep(100);
        // A write already under way at pause may still land, so the list is emptied 100 ms later
        // and only then must stay empty.
        writes.clear();
        Thread.sleep(200);
        assertTrue(writes.isEmpty());

        // Taken before destroy so that the same thread object can be joined afterwards.
        Thread audioThread = activity.audioThread;
        controller.stop().destroy();
        audioThread.join(1000);
        assertFalse(audioThread.isAlive());
        assertTrue(calls().contains("ndkOnDestroy"));
    }

    @Test
    public void pauseAndResumeReachEngineAudioAndPads() {
        plugPad(5);
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0));
        NativeEngine.reset();

        controller.pause();
        assertEquals(Arrays.asList("ndkOnPause"), calls());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, activity.audioTrack.getPlayState());
        // Pausing releases held pad buttons, so A reads false even though its key never went up.
        assertEquals("false", padInput(0)[2]);

        controller.resume();
        assertEquals(Arrays.asList("ndkOnResume"), calls());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.audioTrack.getPlayState());
    }

    @Test
    public void screenStaysOnFullscreenAndCutoutInsetsReachEngine() {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);

        glView.onApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build());
        // Insets.of takes left, top, right, bottom, while the engine gets top, bottom, left,
        // right, so (1, 2, 3, 4) arrives as 2.0 4.0 1.0 3.0.
        assertTrue(calls().contains("ndkOnApplyCutOut 2.0 4.0 1.0 3.0"));
    }

    @Test
    public void localeUrlAndQuit() {
        assertEquals("en_US", activity.getDeviceLocale());

        activity.openURL("https://example.com/page");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/page"), started.getData());

        // Setup already finished the activity, so the flag is cleared first; otherwise quitApp's
        // effect couldn't be seen.
        shadowOf(activity).resetIsFinishing();
        activity.quitApp();
        assertTrue(activity.isFinishing());
    }
}
