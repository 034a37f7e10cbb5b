/*
 * Checks how MainActivity turns touch, key and motion events into native engine calls. Touch
 * results are read straight from the recorded calls. Pads are plugged with StartedGame's helpers
 * and read with padInput, which draws a frame and splits one pad's ndkUpdateControllerInput line.
 * The constants below index that split line, where field 0 is the method name and field 1 is the
 * pad's list position.
 */
package com.dalbetro.cerealbox;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbetro.cerealbox.host.NativeEngine;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InputTest extends StartedGame {
    // fields of padInput: 2 A, 9 back, 10/11 left stick, 14/15 D-pad, 16/17 triggers
    private static final int A = 2, BACK = 9, X_STICK = 10, DPAD_Y = 15, LEFT_TRIGGER = 16, RIGHT_TRIGGER = 17;

    @Before
    public void clearStart() {
        NativeEngine.reset();
    }

    // Each pointer with id n is at (10 * (n + 1), 20 * (n + 1)).
    private static MotionEvent touch(int action, int... ids) {
        // Pointers keep the order of ids, and a pointer index in the action bits refers to that
        // order; id 3, for example, lies at (40, 80).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * (ids[i] + 1);
            coords[i].y = 20 * (ids[i] + 1);
        }
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent stick(int deviceId, int axis, float value) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        // Every axis but the one set reads 0, and the event carries deviceId so the activity can
        // tell which pad moved.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Attaches the plugged InputDevice so that the event's getDevice() gives its ranges and
        // flats.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    private void key(int action, int keyCode, int deviceId) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0));
    }

    @Test
    public void touchesRebuildTheEngineListAfterEachEvent() {
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        // Every event resets the list and re-adds each finger still down. On ACTION_UP the lifting
        // finger is left out, so only the reset follows.
        assertEquals(Arrays.asList("ndkResetNumOfTouches", "ndkSetTouchData 0 10.0 20.0",
                "ndkResetNumOfTouches", "ndkSetTouchData 0 10.0 20.0", "ndkResetNumOfTouches"), calls());
    }

    @Test
    public void touchSlotsArePackedAndIdsOf20OrMoreIgnored() {
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 3));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 3, 20));
        // Ids 0 and 3 fill slots 0 and 1 in order, and id 20 gets no slot.
        assertEquals(Arrays.asList("ndkResetNumOfTouches", "ndkSetTouchData 0 10.0 20.0", "ndkSetTouchData 1 40.0 80.0"),
                calls().subList(calls().size() - 3, calls().size()));
        // a cancelled gesture lifts every finger
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 3, 20));
        assertEquals("ndkResetNumOfTouches", calls().get(calls().size() - 1));
    }

    @Test
    public void padsAreCountedAndTheirButtonsAndSticksReachTheEngine() {
        plugPad(5);
        assertEquals(Arrays.asList("ndkSetNumberOfPads 1"), calls());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5);
        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_X, 0.5f));
        String[] input = padInput(0);
        assertEquals("true", input[A]);
        // 0.5 is beyond the 0.1 flat, so it passes unchanged.
        assertEquals("0.5", input[X_STICK]);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 5);
        assertEquals("false", padInput(0)[A]);

        unplug(5);
        assertEquals(Arrays.asList("ndkSetNumberOfPads 0"), calls());
    }

    @Test
    public void keyboardIsNotAPad() {
        plug(6, InputDevice.SOURCE_KEYBOARD);
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void keyDrivenDpadKeepsItsValueUntilThePadReportsAHat() {
        plugPad(5);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 5);
        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_X, 0.5f));
        // The D-pad down key gives -1, and a stick move from a pad whose hat hasn't been seen
        // leaves that value in place.
        assertEquals("-1.0", padInput(0)[DPAD_Y]);

        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_HAT_Y, -1f));
        // A hat Y of -1 means up and arrives as 1.0, because the field holds the negated hat axis.
        assertEquals("1.0", padInput(0)[DPAD_Y]);
        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_X, 0.5f));
        // Once a hat has been reported, every motion event sets the field from it, so this move's
        // hat of 0 gives -0.0.
        assertEquals("-0.0", padInput(0)[DPAD_Y]);
    }

    @Test
    public void axesInsideTheFlatGiveZeroAndTriggersFallBackToBrakeAndGas() {
        plugPad(5);
        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_X, 0.1f));
        // An X of 0.1 is within the 0.1 flat set by plug, so it reads 0.
        assertEquals("0.0", padInput(0)[X_STICK]);

        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_BRAKE, 0.7f));
        // This event's LTRIGGER is 0, so BRAKE fills the left trigger; GAS does the same for the
        // right.
        assertEquals("0.7", padInput(0)[LEFT_TRIGGER]);
        activity.dispatchGenericMotionEvent(stick(5, MotionEvent.AXIS_GAS, 0.6f));
        assertEquals("0.6", padInput(0)[RIGHT_TRIGGER]);
    }

    @Test
    public void unpluggingTheFirstPadMovesTheSecondToPositionZero() {
        plugPad(5);
        plugPad(6);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 6);
        unplug(5);
        assertEquals("ndkSetNumberOfPads 1", calls().get(calls().size() - 1));
        String[] input = padInput(0);
        assertEquals("0", input[1]);
        // Pad 6 moves from position 1 to 0 and keeps its held A button.
        assertEquals("true", input[A]);
    }

    @Test
    public void backButtonReachesTheEngineUnlessAPadSendsIt() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        assertEquals(Arrays.asList("ndkBackButtonPressed", "ndkBackButtonReleased"), calls());

        plugPad(5);
        NativeEngine.reset();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 5);
        // When a pad sends back, it arrives as pad input in field 9 rather than as an engine
        // back-button call.
        assertTrue(calls().isEmpty());
        assertEquals("true", padInput(0)[BACK]);
    }
}
