/*
 * Tests BaseActivity's shared services on a started GameActivity. It covers the LuaFunction
 * message bridge and the runtime permission flow, with each permission's state kept as an int in
 * the PlayerPrefs file. It also covers two ways of opening a pay page: a browser intent or the
 * embedded UnityWebView. Lua traffic is read from the UnityPlayer record, and launches from
 * Robolectric's started-activity queue.
 */
package com.pririfen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pririfen.StartedGame;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.PlayerPrefs;
import com.pririfen.base.util.UnityWebView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class BaseActivityTest extends StartedGame {
    private static final String WRITE = permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = permission.READ_EXTERNAL_STORAGE;

    @Test
    public void luaBridgeSendsCallsAndDispatchesEvents() {
        LuaFunction.call(5, "x");
        // call sends func_id and args to JavaCallLuaFunction; callGlobal below sends the function
        // name to JavaCallLuaGlobalFunction.
        assertEquals("global_main_object.JavaCallLuaFunction {\"func_id\":5,\"args\":\"x\"}", lastMessage());
        LuaFunction.callGlobal("onPause", "y");
        assertEquals("global_main_object.JavaCallLuaGlobalFunction {\"func_name\":\"onPause\",\"args\":\"y\"}", lastMessage());

        // Cleared so the emptiness check covers only the calls that follow.
        UnityPlayer.sentMessages.clear();
        // Ids 0 and -1, an empty function name and an event callback id of -1 all count as unset
        // and send nothing.
        LuaFunction.call(0, "x");
        LuaFunction.call(-1);
        LuaFunction.callGlobal("");
        LuaFunction.set_lua_event_callback(-1);
        LuaFunction.call_lua_event("z");
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        LuaFunction.addLuaEventListener("e", (event, msg) -> event + ":" + msg);
        // dispatchLuaEvent parses the JSON, picks the listener by "event" and passes it "msg".
        assertEquals("e:m", LuaFunction.dispatchLuaEvent("{\"event\":\"e\",\"msg\":\"m\"}"));
        // Unparsable JSON gives "{}", as a missing listener does below.
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":"));
        LuaFunction.removeLuaEventListener("e");
        assertEquals("{}", LuaFunction.dispatchLuaEvent("{\"event\":\"e\",\"msg\":\"m\"}"));
    }

    @Test
    public void permissionFlowStoresStatesAndEndsInFinished() throws Exception {
        BaseActivity.tryInitPermission();
        // Under Robolectric, the flow reaches its finished log line during this call.
        assertTrue(ShadowLog.getLogsForTag("cxx").stream().anyMatch(l -> l.msg.equals("---onRequestPermissionFinished---")));

        // A rationale for READ separates a normal denial from a permanent one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        activity.onRequestPermissionsResult(100, new String[] {WRITE, READ, permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A granted permission stores PERMISSION_GRANTED. A denial with a rationale stores
        // NORMAL_DENIED, and one without, as with CAMERA here, stores FOREVER_DENIED.
        assertEquals(AppConstant.PERMISSION_GRANTED, PlayerPrefs.getIntForKey(WRITE, 0));
        assertEquals(AppConstant.PERMISSION_NORMAL_DENIED, PlayerPrefs.getIntForKey(READ, 0));
        assertEquals(AppConstant.PERMISSION_FOREVER_DENIED, PlayerPrefs.getIntForKey(permission.CAMERA, 0));
        // Type code 0 confirms the state is stored as an int.
        assertEquals(0, new JSONObject(AppUtil.getAllPlayerPrefsKeys()).getInt(READ));
        // The dialog's positive button opens this app's page in system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // The all-files access screen answers RESULT_CANCELED whatever the user chose.
        activity.mRequestPermissions.add(WRITE);
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = activity.getApplicationInfo().uid;
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // With the all-files app op allowed, WRITE is stored as granted despite the cancel result;
        // with the op errored below, it is stored as a normal denial.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(AppConstant.PERMISSION_GRANTED, PlayerPrefs.getIntForKey(WRITE, 0));
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(AppConstant.PERMISSION_NORMAL_DENIED, PlayerPrefs.getIntForKey(WRITE, 0));

        // Writes the install tag straight into the prefs file; with it set to "1", the reset turns
        // WRITE's stored denial back to PERMISSION_UNKNOWN.
        activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .edit().putString("application_install_tag", "1").commit();
        activity.tryResetDeniedPermissionState();
        assertEquals(AppConstant.PERMISSION_UNKNOWN, PlayerPrefs.getIntForKey(WRITE, 0));
    }

    @Test
    public void h5PayOpensTheBrowser() {
        // Returns "succ" after starting an ACTION_VIEW intent for the URL.
        assertEquals("succ", BaseActivity.openH5PayUrlIntent("https://pay.example.com/o?id=1"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example.com/o?id=1", view.getDataString());
        // A null URL gives "fail".
        assertEquals("fail", BaseActivity.openH5PayUrlIntent(null));
    }

    @Test
    public void webviewPayLoadsUrlAndReportsHandOffToLua() {
        // Adds a 1x1 UnityWebView into the UnityPlayer view and keeps it in unityWebView.
        BaseActivity.initNativeWebview();
        UnityWebView webView = BaseActivity.unityWebView;
        assertTrue(webView.getParent() instanceof UnityPlayer);
        assertEquals(1, webView.getLayoutParams().width);
        assertEquals(1, webView.getLayoutParams().height);

        // Callback id 4 receives the handoff results below.
        BaseActivity.setWebviewCallback(4);
        BaseActivity.openPayUrlByWebview("https://pay.example.com/h5");
        assertEquals("https://pay.example.com/h5", shadowOf(webView).getLastLoadedUrl());

        // The https link stays in the view, so the client returns false. The alipays link is
        // handed to the system, which starts it, and Lua hears "succ".
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example.com/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?id=1"));
        assertEquals("alipays://platformapi/startapp?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("global_main_object.JavaCallLuaFunction {\"func_id\":4,\"args\":\"succ\"}", lastMessage());
        // From here a start with no matching activity throws, so the weixin link makes Lua hear
        // "fail".
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1");
        assertEquals("global_main_object.JavaCallLuaFunction {\"func_id\":4,\"args\":\"fail\"}", lastMessage());

        BaseActivity.removeNativeWebview();
        // Removing detaches the view and nulls the field; a later init builds a new one.
        assertNull(BaseActivity.unityWebView);
        assertNull(webView.getParent());
        BaseActivity.initNativeWebview();
        assertNotSame(webView, BaseActivity.unityWebView);
        assertTrue(BaseActivity.unityWebView.getParent() instanceof UnityPlayer);
    }
}
