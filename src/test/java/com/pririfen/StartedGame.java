/*
 * Subclass @Before methods run after start, so they already see the running activity; the helpers
 * drain posted main-thread work and read the newest Lua message.
 */
package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GameActivity as Android does before each test, with no Lua message kept yet, and ends it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void start() {
        // The list is static and outlives each test, so it is emptied first.
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Delivers the events the SDK posted while the activity started.
        idle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastMessage() {
        // Throws when no message has been sent yet.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }
}
