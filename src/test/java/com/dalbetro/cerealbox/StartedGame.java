/*
 * Base for the activity tests. Before each test it clears the recorded native calls and
 * BillingClient, launches MainActivity through Robolectric, and picks out the GL view and a
 * renderer. Helpers run the main looper, copy the call record and read one pad's frame input.
 * Others plug or unplug devices by changing the shadow InputManager and then making
 * InputManagerGlobal notify its listeners.
 */
package com.dalbetro.cerealbox;

import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.dalbetro.cerealbox.host.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the host does, over the engine stand-in, and destroys it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MainActivity.MyGLSurfaceView glView;
    protected MainActivity.MyGLRenderer renderer;

    @Before
    public void startGame() {
        NativeEngine.reset();
        BillingClient.reset();
        // setup() runs create, start, resume and making visible, so all startup calls are recorded
        // before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        glView = (MainActivity.MyGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A new inner renderer on this activity, so tests can call its methods directly instead of
        // waiting for a GL thread.
        renderer = activity.new MyGLRenderer();
    }

    @After
    public void destroyGame() {
        // Skipped when a test has already destroyed the activity itself.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> calls() {
        // Copying a synchronized list must hold its lock, since another thread may add calls
        // meanwhile.
        synchronized (NativeEngine.calls) {
            return new ArrayList<String>(NativeEngine.calls);
        }
    }

    /**
     * Draws a frame and returns what the pad at this list position sent, split at the spaces. The
     * engine's calls are cleared before and after.
     */
    protected String[] padInput(int position) {
        NativeEngine.reset();
        renderer.onDrawFrame(null);
        // Assumes the frame sends one ndkUpdateControllerInput per pad, in list order, ahead of
        // its other calls.
        String[] input = NativeEngine.calls.get(position).split(" ");
        NativeEngine.reset();
        return input;
    }

    /** Plugs a device with sticks, hat and triggers, each with a flat of 0.1. */
    protected void plug(int id, int sources) {
        InputDeviceBuilder device = InputDeviceBuilder.newBuilder().setId(id).setName("pad " + id)
                .setSources(sources);
        int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER,
                MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS};
        for (int axis : axes) {
            device.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0);
        }
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(device.build());
        // Changing the shadow alone tells no one, so the message is what makes the activity's
        // registered listener hear of the device.
        tellInputListeners(1, id);
    }

    protected void plugPad(int id) {
        plug(id, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
    }

    protected void unplug(int id) {
        shadowOf(activity.getSystemService(InputManager.class)).removeInputDevice(id);
        tellInputListeners(2, id);
    }

    // 1: added, 2: removed
    private static void tellInputListeners(int what, int id) {
        // Calls InputManagerGlobal's private sender by reflection; it posts to each listener's
        // handler, which idle() then runs.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(),
                "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, id));
        idle();
    }
}
