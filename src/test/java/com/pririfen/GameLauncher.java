/*
 * Asserts nothing: it finds the launcher activity from the manifest's launch intent rather than by
 * class name, runs it to resumed, then requests a login so the reply gets printed.
 */
package com.pririfen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays Android, which launches the manifest's launcher activity; then the
 * game's Lua does its first calls, and the Unity stand-in prints what comes back to Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when no activity declares the launcher filter, and the next line then
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();

        GameActivity.setThirdLoginCallback(1);
        GameActivity.sdkLogin();
        // The login answer is posted to the main looper, so nothing prints until the looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
