package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;

import com.pririfen.base.BaseActivity;
import com.pririfen.base.LuaFunction;
import com.unity3d.player.UnityPlayer;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class GameActivityTest extends StartedGame {
    @Before
    public void resetSdk() {
        UCGameSdk.defaultSdk().setLoginSid(null);
        UCGameSdk.defaultSdk().setPaid(false);
        ShadowProcess.clearKilledProcesses();
    }

    /** The JSON that the latest UnitySendMessage carried to Lua. */
    private static JSONObject lastLua() throws Exception {
        String line = lastMessage();
        // Messages read "object.method json"; the names hold no space, so the text after the first
        // space is the JSON.
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    private static long initLogs() {
        return ShadowLog.getLogsForTag("cxx").stream().filter(l -> l.msg.equals("---initsdk---")).count();
    }

    @Test
    public void startResumesWithSdkInitedAndAppName() throws Exception {
        assertSame(activity, BaseActivity.mActivity);
        assertEquals(1, initLogs());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("PririFen", activity.getString(R.string.app_name));
    }

    @Test
    public void initSdkRunsOnceAndInitFailureReachesLoginCallback() throws Exception {
        long inits = initLogs();
        GameActivity.initSDK("uc");
        // With the SDK already set up, a second initSDK logs nothing new.
        assertEquals(inits, initLogs());

        GameActivity.setThirdLoginCallback(7);
        // Event 2, raised here as the SDK's init failure, is relayed to the login callback id as
        // event=fail.
        UCGameSdk.defaultSdk().sendEvent(2, "init failed");
        // sendEvent posts to the main looper; without idle, lastLua would read an older message.
        idle();
        assertEquals("{\"func_id\":7,\"args\":\"event=fail\"}", lastLua().toString());
    }

    @Test
    public void loginAnswersLuaAndSetsHasLogin() throws Exception {
        GameActivity.setThirdLoginCallback(7);
        GameActivity.sdkLogin();
        idle();
        // With the stub's default null sid, login ends in its failure event.
        assertEquals("{\"func_id\":7,\"args\":\"event=fail;login failed\"}", lastLua().toString());
        assertFalse(GameActivity.hasLogin());

        UCGameSdk.defaultSdk().setLoginSid("");
        // The stub answers an empty sid with its success event, yet GameActivity still reports
        // failure.
        GameActivity.sdkLogin();
        idle();
        assertEquals("event=fail;login failed", lastLua().getString("args"));
        assertFalse(GameActivity.hasLogin());

        UCGameSdk.defaultSdk().setLoginSid("sid42");
        GameActivity.sdkLogin();
        idle();
        // On success, openuid is empty and the sid becomes the token.
        assertEquals("event=succ;openuid=;token=sid42", lastLua().getString("args"));
        assertTrue(GameActivity.hasLogin());
    }

    @Test
    public void logoutClearsLoginAndAccountSwitchReachesLogoutCallback() throws Exception {
        UCGameSdk.defaultSdk().setLoginSid("sid42");
        GameActivity.sdkLogin();
        idle();
        assertTrue(GameActivity.hasLogin());
        GameActivity.sdkLogout();
        // Logout clears hasLogin at once, with no looper run.
        assertFalse(GameActivity.hasLogin());

        GameActivity.setThirdLogoutCallBack(8);
        // Event 23 stands for an account switch here and reaches the logout callback id as
        // event=succ.
        UCGameSdk.defaultSdk().sendEvent(23, "");
        idle();
        assertEquals("{\"func_id\":8,\"args\":\"event=succ\"}", lastLua().toString());
    }

    @Test
    public void payHandsParamsToSdkAndReportsOutcomeToLua() throws Exception {
        // Pay results go to the Lua event callback id, not the login one.
        LuaFunction.set_lua_event_callback(9);
        GameActivity.sdkPay("price=6;orderid=A1;ware_name=Gem");
        idle();
        SDKParams params = UCGameSdk.defaultSdk().getLastPayParams();
        // price, orderid and ware_name map to order_amount, cp_order_id and product_name; app_name
        // comes from the app's resources.
        assertEquals("PririFen", params.get("app_name"));
        assertEquals("Gem", params.get("product_name"));
        assertEquals("6", params.get("order_amount"));
        assertEquals("A1", params.get("cp_order_id"));
        assertEquals(9, lastLua().getInt("func_id"));
        JSONObject event = new JSONObject(lastLua().getString("args"));
        // paycode is the SDK event number, 8 when unpaid and 7 when paid; the exact string relies
        // on Android's JSONObject keeping insertion order.
        assertEquals("{\"paycode\":\"8\",\"payinfo\":\"支付失败\",\"paytype\":\"uc\",\"event\":\"paypoint\",\"orderId\":\"A1\"}",
                event.toString());

        UCGameSdk.defaultSdk().setPaid(true);
        GameActivity.sdkPay("price=6;orderid=A2;ware_name=Gem");
        idle();
        event = new JSONObject(lastLua().getString("args"));
        assertEquals("7", event.getString("paycode"));
        assertEquals("A2", event.getString("orderId"));
    }

    @Test
    public void exitConfirmEndsTheGameAndCancelGoesOn() {
        GameActivity.sdkExit();
        idle();
        // The stub's cancel button sends event 16, which leaves the activity and the process
        // running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        GameActivity.sdkExit();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming sends event 15: the activity finishes, the home screen is launched and the
        // process is killed.
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
