package com.dalbetro.cerealbox;

import com.dalbetro.cerealbox.host.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        NativeEngine.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void startHandsTheEngineItsBufferFolderAndPads() {
        String filesDir = activity.getFilesDir().getAbsolutePath() + "/";
        assertTrue(NativeEngine.calls.contains("ndkOnCreate 176400 " + filesDir));
        assertTrue(NativeEngine.calls.contains("ndkSetNumberOfPads 0"));
    }
}
