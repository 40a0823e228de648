/*
 * Tests AppUtil and Cocos2dxHelper on the started game. It covers build data and plugin mode,
 * where a host's package info, context and channel take over. It also covers the clipboard, intent
 * and installed-app helpers, reflective String calls and the Cocos2dx-style key store. Plugin mode
 * lives in static fields, so leavePluginMode resets them; as a subclass @After, it runs before
 * StartedGame's stop.
 */
package com.pririfen.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.pririfen.StartedGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class AppUtilTest extends StartedGame {
    /**
     * The package under test, used as both its own package and the host package.
     */
    private static final String PACKAGE = "com.pririfen.yaojibuyu.uc";

    @After
    public void leavePluginMode() {
        AppUtil.isPlugin = false;
        AppUtil.hostPackageInfo = null;
        AppUtil.hostContext = null;
        AppUtil.hostChannel = "";
    }

    @Test
    public void appAndBuildInfo() throws Exception {
        assertEquals(PACKAGE, AppUtil.getNameOfPackage());
        assertEquals(PACKAGE, AppUtil.getHostPackageName());
        assertEquals("PririFen", AppUtil.getAppName());
        assertEquals("YJJiuYou", AppUtil.getChannelName());
        assertEquals(25030602L, AppUtil.getVersionCode());
        assertEquals("10.1.1.0", AppUtil.getVersionName());
        assertEquals("10.1.1", AppUtil.getBinVersion());
        assertEquals("byzft", AppUtil.getGameName());
        assertEquals("", AppUtil.getBinShare());
        assertEquals("", AppUtil.getBinHuaWeiIapNew());
        assertFalse(AppUtil.getBinSDCard());
        assertFalse(AppUtil.isSupportChannelUnpack());

        PackageInfo host = activity.getPackageManager().getPackageInfo(PACKAGE, 0);
        // initHostInfo with an empty channel keeps the app's own channel name; a non-empty channel
        // replaces it.
        AppUtil.initHostInfo(host, activity.getApplication(), "");
        assertEquals("YJJiuYou", AppUtil.getChannelName());
        AppUtil.initHostInfo(host, activity.getApplication(), "Host");
        assertEquals("Host", AppUtil.getChannelName());

        // getPackageInfo returns JSON holding package_name and a nested applicationInfo object.
        JSONObject info = new JSONObject(AppUtil.getPackageInfo());
        assertEquals(PACKAGE, info.getString("package_name"));
        assertTrue(info.getJSONObject("applicationInfo").has("targetSdkVersion"));

        // One value of each type, written straight into the prefs file.
        activity.getSharedPreferences(PACKAGE + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putInt("i", 1).putFloat("f", 1f).putString("s", "1").commit();
        JSONObject keys = new JSONObject(AppUtil.getAllPlayerPrefsKeys());
        // getAllPlayerPrefsKeys maps each key to a type code: 0 for int, 1 for float, 2 for
        // string.
        assertEquals(0, keys.getInt("i"));
        assertEquals(1, keys.getInt("f"));
        assertEquals(2, keys.getInt("s"));
    }

    @Test
    public void deviceHelpers() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        AppUtil.copyBoard("abc");
        // Copying null leaves the clipboard holding "abc".
        AppUtil.copyBoard(null);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // openURL returns true after starting an ACTION_VIEW intent.
        assertTrue(AppUtil.openURL("https://example.com/news"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        AppUtil.installApk("/sdcard/update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///sdcard/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // True only for a package the package manager knows; unknown and empty names give false.
        assertTrue(AppUtil.isInstalledApp(PACKAGE));
        assertFalse(AppUtil.isInstalledApp("com.example.unknown"));
        assertFalse(AppUtil.isInstalledApp(""));

        // Calls the named String method on the first argument by reflection: "abc".concat("d")
        // gives "abcd". An unknown method or a null target gives null.
        assertEquals("abcd", AppUtil.dynamicCallStringMethod("abc", "concat", "d"));
        assertNull(AppUtil.dynamicCallStringMethod("abc", "missing", "d"));
        assertNull(AppUtil.dynamicCallStringMethod(null, "concat", "d"));
    }

    @Test
    public void restartInPluginModeAsksTheHostAndEnds() throws Exception {
        // Targets GameActivity in the app's own package.
        Intent launch = AppUtil.getSelfLaunchIntent();
        assertEquals(PACKAGE, launch.getComponent().getPackageName());
        assertEquals("com.pririfen.GameActivity", launch.getComponent().getClassName());

        // Clears the kill record so that wasKilled below sees only this restart.
        ShadowProcess.clearKilledProcesses();
        // In plugin mode, restart returns true, broadcasts "restart" to the host on action PACKAGE
        // + "_repluginCustomAction", and kills this process.
        AppUtil.initHostInfo(activity.getPackageManager().getPackageInfo(PACKAGE, 0), activity.getApplication(), "Host");
        assertTrue(AppUtil.restart());
        idle();
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(PACKAGE + "_repluginCustomAction", broadcast.getAction());
        assertEquals("restart", broadcast.getStringExtra("event"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cocos2dxStoreRoundTripsAndConvertsTypes() {
        // Each type written here reads back unchanged through its own getter.
        Cocos2dxHelper.setBoolForKey("b", true);
        Cocos2dxHelper.setIntegerForKey("i", 3);
        Cocos2dxHelper.setFloatForKey("f", 2.9f);
        Cocos2dxHelper.setDoubleForKey("d", 0.5);
        Cocos2dxHelper.setStringForKey("s", "true");
        assertTrue(Cocos2dxHelper.getBoolForKey("b", false));
        assertEquals(3, Cocos2dxHelper.getIntegerForKey("i", 0));
        assertEquals(2.9f, Cocos2dxHelper.getFloatForKey("f", 0f), 0f);
        assertEquals(0.5, Cocos2dxHelper.getDoubleForKey("d", 0), 0);
        assertEquals("true", Cocos2dxHelper.getStringForKey("s", ""));

        // Cross-type reads convert: the string "true" reads as true, the float 2.9 as int 2
        // (truncated), and the int 3 as the string "3".
        assertTrue(Cocos2dxHelper.getBoolForKey("s", false));
        assertEquals(2, Cocos2dxHelper.getIntegerForKey("f", 0));
        assertEquals("3", Cocos2dxHelper.getStringForKey("i", ""));
        Cocos2dxHelper.setBoolForKey("b", false);
        // A boolean value read as int or float gives the caller's default, 7 and 1.5 here.
        assertEquals(7, Cocos2dxHelper.getIntegerForKey("b", 7));
        assertEquals(1.5f, Cocos2dxHelper.getFloatForKey("b", 1.5f), 0f);

        Cocos2dxHelper.deleteValueForKey("i");
        // A deleted key gives the default, and after removeAllValueAndKey so does any key.
        assertEquals(-1, Cocos2dxHelper.getIntegerForKey("i", -1));
        Cocos2dxHelper.removeAllValueAndKey();
        assertEquals("", Cocos2dxHelper.getStringForKey("s", ""));
        // The writable path is the app's files directory.
        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());
    }
}
