/*
 * Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. It keeps the
 * SDK's calls and answers them with the SDK's events, delivered on the main thread to each
 * registered receiver method that subscribes to them. Login fails and pay goes unpaid unless a
 * test's own call says otherwise; sendEvent raises the events the SDK sends by itself.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited;
    private String loginSid;
    private boolean paid;
    private SDKParams lastPayParams;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        inited = true;
        sendEvent(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        // Answers at once from the value set by setLoginSid, whereas the UC SDK first shows its
        // own login screen.
        checkReady(activity);
        if (loginSid != null) {
            sendEvent(4, loginSid);
        } else {
            sendEvent(5, "login failed");
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        // Answers at once from setPaid, whereas the UC SDK first shows its payment screen.
        checkReady(activity);
        lastPayParams = params;
        if (paid) {
            Bundle response = new Bundle();
            response.putString("response", "cp_order_id=" + params.get("cp_order_id") + ";order_amount=" + params.get("order_amount"));
            sendEvent(7, response);
        } else {
            sendEvent(8, "unpaid");
        }
    }

    /** Shows the exit screen: confirm sends event 15, cancel event 16. */
    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> sendEvent(15, "exit"))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> sendEvent(16, "cancel"))
                .show();
    }

    /** A test's own call: the sid that the next logins answer with, or null for a failed login. */
    public void setLoginSid(String sid) {
        loginSid = sid;
    }

    /** A test's own call: whether the next payments are paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public SDKParams getLastPayParams() {
        return lastPayParams;
    }

    /** Delivers an event with its argument (or none) on the main thread. */
    public void sendEvent(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        if (method.getParameterCount() == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, arg);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    private void checkReady(Activity activity) throws AliNotInitException, AliLackActivityException {
        checkActivity(activity);
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    private static void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }
}
