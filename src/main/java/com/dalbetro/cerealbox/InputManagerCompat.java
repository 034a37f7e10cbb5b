/*
 * Gives the game one interface for listing input devices and hearing when they come, change or go.
 * Factory always returns PlatformInputManager, which forwards each query to the system
 * InputManager and relays its device callbacks. Its onGenericMotionEvent, onPause and onResume do
 * nothing, so callers may invoke them at the usual points without effect.
 */
package com.dalbetro.cerealbox;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Lists the input devices present and reports when one is added, changed or removed.
 */
public interface InputManagerCompat {

    int[] getInputDeviceIds();

    /**
     * Passes straight to the platform, which returns null for an ID with no connected device.
     */
    InputDevice getInputDevice(int id);

    /**
     * The listener's calls run on handler's thread, or on the calling thread's looper when handler
     * is null.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    void onGenericMotionEvent(MotionEvent event);

    void onPause();

    void onResume();

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            return new PlatformInputManager(context);
        }
    }

    /**
     * Answers from the platform's InputManager, which reports device changes itself.
     */
    class PlatformInputManager implements InputManagerCompat {
        private final InputManager mInputManager;

        PlatformInputManager(Context context) {
            // The system InputManager from INPUT_SERVICE, which every method below delegates to.
            mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        }

        @Override
        public int[] getInputDeviceIds() {
            return mInputManager.getInputDeviceIds();
        }

        @Override
        public InputDevice getInputDevice(int id) {
            return mInputManager.getInputDevice(id);
        }

        @Override
        public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
            // Relays each platform callback to the caller's listener with its device ID unchanged.
            mInputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    listener.onInputDeviceAdded(deviceId);
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    listener.onInputDeviceChanged(deviceId);
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    listener.onInputDeviceRemoved(deviceId);
                }
            }, handler);
        }

        @Override
        public void onGenericMotionEvent(MotionEvent event) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
