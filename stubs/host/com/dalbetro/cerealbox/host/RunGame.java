// The start: runs the game under Robolectric, doing the GL thread's part, since Robolectric gives
// the GLSurfaceView no surface, and prints what reached the engine.
//   mvn test -Dtest=RunGame [-Dframes=60]
package com.dalbetro.cerealbox.host;

import android.os.Looper;

import com.dalbetro.cerealbox.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up MainActivity and drives its renderer by hand for the given number of frames, about 16 ms
 * each. It then tears the activity down and prints the recorded calls and the audio counters.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
    @Test
    public void run() throws InterruptedException {
        int frames = Integer.getInteger("frames", 60);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.MyGLRenderer renderer = controller.get().new MyGLRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        controller.pause().stop().destroy();
        synchronized (NativeEngine.calls) {
            for (String call : NativeEngine.calls) {
                System.out.println(call);
            }
        }
        System.out.println("audio pulls: " + NativeEngine.audioPulls.get());
        System.out.println("audio shorts written: " + AudioOutput.shortsWritten.get());
    }
}
