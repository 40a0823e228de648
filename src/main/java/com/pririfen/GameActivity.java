/*
 * Bridges a Lua game layer to UCGameSdk. Static entry points called from Lua start SDK init,
 * login, payment and exit, and a subscribed SDKEventReceiver turns SDK events back into Lua calls.
 * Login results travel through postSdkResult into mSdkHandler on the main looper, which updates
 * has_login and calls the Lua function id saved by setThirdLoginCallback. Payment outcomes go to
 * Lua as JSON through uploadPayInfo instead. All state sits in static fields, and mActivity from
 * BaseActivity must already be set before any static entry point runs.
 */
package com.pririfen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pririfen.base.LuaFunction;
import com.pririfen.base.util.ParseParamString;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends PayActivity {
    /**
     * Lua function ids for login and logout results. Each stays -1 until Lua registers one through
     * its setter, and is passed to LuaFunction.call as is.
     */
    private static int thirdLoginCallback = -1;
    private static int thirdLogoutCallback = -1;
    /**
     * Order id of the latest sdkPay call. The pay success and failure events read it because they
     * carry no order id of their own, so a second sdkPay replaces it before the first result
     * arrives.
     */
    private static String orderId = "";
    /**
     * Set true only when the handler delivers LOGIN_SUCC, and cleared by sdkLogout and by the
     * account switch event. Lua reads it through hasLogin.
     */
    private static boolean has_login = false;
    /**
     * Static, so results posted from static code reach whichever activity last ran initSdkHandler.
     */
    private static Handler mSdkHandler;
    /**
     * Guards initSDK so SDK init runs once. onCreate passes the non-null channel uc, so this
     * becomes true there and later initSDK calls from Lua return at once.
     */
    private static boolean paramInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the receiver is registered, because login events post to
        // it through postSdkResult.
        this.initSdkHandler();
        // Relies on mRequestPermissions having been filled by BaseActivity.onCreate; stale
        // NORMAL_DENIED marks are cleared against that list.
        this.tryResetDeniedPermissionState();
        UCGameSdk.defaultSdk().registerSDKEventReceiver(this.receiver);
        // Runs after the receiver is registered, so init events the SDK posts find a subscriber.
        paramInited = GameActivity.initSdkParam("uc");
    }


    //-----------------------------------平台SDK封装方法---------------------------------

    @Override
    protected void onRequestPermissionFinished() {
        // Calls up the chain so the base handling still runs; this level only adds a log.
        super.onRequestPermissionFinished();

        Log.i("cxx", "---onRequestPermissionFinished---");
    }

    //初始化SDK配置参数，用于SDK界面参数设置
    public static void initSDK(String channel) {
        if (paramInited) {// 已初始化过则不再重复初始化
            return;
        }
        paramInited = GameActivity.initSdkParam(channel);
    }

    private static boolean initSdkParam(String channel) {
        Log.i("cxx", "---initsdk---");
        // A null channel returns false before the SDK is touched, so initSDK will try again on its
        // next call. Apart from this check, the channel value is unused.
        if (channel == null) return false;
        ParamInfo gameParamInfo = new ParamInfo();
        // A fixed game id and landscape orientation go into the gameParams entry of SDKParams.
        gameParamInfo.setGameId(920580);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // AliLackActivityException is only logged and the method still returns true, so
        // paramInited is set either way.
        try {
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
        return true;
    }

    //调用sdk登录
    public static void sdkLogin() {
        Log.i("cxx", "---sdkLogin---");
        // SDK login runs on the UI thread. If init or activity exceptions occur, Lua gets a failed
        // login.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKParams params = new SDKParams();
                    params.put("offline_login", false);       // 是否走离线登录
                    UCGameSdk.defaultSdk().login(mActivity, params);
                } catch (AliNotInitException e) {
                    // Both exceptions map to the same LOGIN_FAIL text, which the handler prefixes.
                    // For example, Lua receives event=fail;login failed.
                    GameActivity.postSdkResult("login failed", EventCode.LOGIN_FAIL);
                } catch (AliLackActivityException e) {
                    GameActivity.postSdkResult("login failed", EventCode.LOGIN_FAIL);
                }
            }
        });
    }

    //由lua调用，转存lua的登录回调方法
    public static void setThirdLoginCallback(int callback) {
        // The int is a Lua function reference id handed straight to LuaFunction.call; the last
        // call wins.
        thirdLoginCallback = callback;
    }

    //由lua调用，转存lua的登出回调方法
    public static void setThirdLogoutCallBack(int action) {
        thirdLogoutCallback = action;
    }

    /**
     * Only clears has_login on the UI thread. It neither calls the SDK nor invokes
     * thirdLogoutCallback.
     */
    public static void sdkLogout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                has_login = false;
            }
        });
    }

    //UC的初始化生命周期回调处理类
    private SDKEventReceiver receiver = new SDKEventReceiver() {
        // Event 1 runs an empty Runnable, so nothing reaches Lua for it.
        @Subscribe(event = 1)
        private void onInitSucc() {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Subscribe(event = 2)
        private void onInitFailed(String s) {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Init failure goes to the login callback, not a separate one. The handler
                    // maps INIT_FAIL to a bare event=fail and drops the text s.
                    GameActivity.postSdkResult(s, EventCode.INIT_FAIL);
                }
            });
        }

        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty sid counts as a failed login. For example, sid abc becomes
                    // openuid=;token=abc, and Lua gets event=succ;openuid=;token=abc.
                    if (!TextUtils.isEmpty(sid)) {
                        GameActivity.postSdkResult("openuid=;token=" + sid, EventCode.LOGIN_SUCC);
                    } else {
                        GameActivity.postSdkResult("login failed", EventCode.LOGIN_FAIL);
                    }

                }
            });

        }

        @Subscribe(event = 5)
        private void onLoginFailed(String o) {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK's failure text o is dropped; Lua always sees event=fail;login
                    // failed.
                    GameActivity.postSdkResult("login failed", EventCode.LOGIN_FAIL);
                }
            });
        }

        @Subscribe(event = 7)
        private void onPaySucc(Bundle msg) {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("alisdk", "此处为支付成功回调: callback data = " + msg.getString("response"));
                    // Reports code 7 with the order id saved by the last sdkPay, not one read from
                    // msg.
                    GameActivity.uploadPayInfo("7", "支付成功", "uc", GameActivity.orderId);


                }
            });
            // Writes result 00 into the SDK's own bundle and logs it; nothing here reads it back.
            msg.putString("result", "00");
            Log.i("alisdk", "pay succ" + msg);
        }


        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failure uses code 8, the same code pay sends when the SDK call throws.
                    GameActivity.uploadPayInfo("8", "支付失败", "uc", GameActivity.orderId);
                }
            });

            Log.i("alisdk", "pay exit");
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            Log.d("=====test===", "ON_EXIT_SUCC");
            // Confirmed exit finishes the activity and kills the process through exitApp; no Lua
            // callback runs.
            GameActivity.this.exitApp();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            //游戏不需要处理
            GameActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //在UC的退出界面选择了继续游戏
                    //游戏继续
                }
            });
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) {
            Log.i("cxx", "---切换账号----");
            // An account switch request reaches Lua as a successful logout, and clears has_login.
            has_login = false;
            LuaFunction.call(GameActivity.thirdLogoutCallback, "event=succ");
        }
    };

    /**
     * Packs the text under key msg and the EventCode as what, then hands it to mSdkHandler so the
     * Lua call happens on the main looper. initSdkHandler must have run first.
     */
    private static void postSdkResult(String resultMsg, int code) {
        Message msg = new Message();
        msg.what = code;
        Bundle bundle = new Bundle();
        bundle.putString("msg", resultMsg);
        msg.setData(bundle);
        GameActivity.mSdkHandler.sendMessage(msg);
    }

    private void initSdkHandler() {
        // Bound to getMainLooper, so handleMessage runs on the UI thread whichever thread posted.
        mSdkHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData() == null) {
                    return;
                }
                // LOGOUT and any other code fall through with no Lua call.
                if (msg.what == EventCode.INIT_FAIL) {
                    LuaFunction.call(GameActivity.thirdLoginCallback, "event=fail");
                } else if (msg.what == EventCode.LOGIN_FAIL) {
                    String responMsg = "event=fail;" + msg.getData().getString("msg");
                    LuaFunction.call(GameActivity.thirdLoginCallback, responMsg);
                } else if (msg.what == EventCode.LOGIN_SUCC) {
                    // has_login is set at delivery on the main looper, not when the SDK event
                    // itself arrives.
                    has_login = true;
                    String responMsg = "event=succ;" + msg.getData().getString("msg");
                    LuaFunction.call(GameActivity.thirdLoginCallback, responMsg);
                }
            }
        };
    }

    /**
     * 解析支付参数, 转换为Hashtable
     */
    private static Hashtable<String, String> parsePayParam(final String strParams) {
        if (strParams == null) return null;
        // Splits on ';' with ParseParamString; sdkPay then reads the keys price, orderid and
        // ware_name.
        return ParseParamString.parse(strParams, ";");
    }

    /**
     * 支付接口
     *
     * @param strParams 参数列表(金额price,订单号orderid,商品名ware_name)
     */
    public static void sdkPay(final String strParams) {
        Log.i("cxx", "sdkpay strParams=" + strParams);
        Hashtable<String, String> payParams = GameActivity.parsePayParam(strParams);
        // A missing key yields null from get, which is forwarded to pay as is.
        String price = payParams.get("price");
        String orderid = payParams.get("orderid");
        String wareName = payParams.get("ware_name");

        // Saved before the UI hop, so the pay events that read orderId see this order.
        GameActivity.orderId = orderid;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.pay(price, orderid, wareName);
            }
        });
    }

    /**
     * @param amount 金额
     * @param cpOrderId 订单号
     * @param productName 商品名称
     */
    public static void pay(String amount, String cpOrderId, String productName) {

        // The app_name sent to the SDK comes from the app_name string resource, not from
        // BuildConfig.
        String gameName = mActivity.getString(R.string.app_name);

        SDKParams params = new SDKParams();

        params.put("app_name", gameName);
        params.put("product_name", productName);
        params.put("order_amount", amount);
        // amount is the price string exactly as Lua sent it; no unit conversion happens here.
        params.put("cp_order_id", cpOrderId);

        try {
            // Only a synchronous throw reports failure here. Later outcomes arrive through the
            // receiver's pay events.
            UCGameSdk.defaultSdk().pay(mActivity, params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pay", "charge failed - Exception: " + e.toString() + "\n");
            GameActivity.uploadPayInfo("8", "支付失败", "uc", cpOrderId);
        }
    }

    /**
     * Message.what values shared by postSdkResult and mSdkHandler.
     */
    class EventCode {
        public static final int INIT_FAIL = 1;
        public static final int LOGIN_FAIL = 2;
        public static final int LOGIN_SUCC = 3;
        public static final int LOGOUT = 4;
    }

    private void exitApp() {
        // Finishes, shows the home screen, then kills this process; nothing after killProcess
        // runs.
        this.finish();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void sdkExit() {
        Log.i("cxx", "sdkExit");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exit UI belongs to the SDK, and its outcome comes back to the receiver as
                // event 15 or 16.
                try {
                    Log.d("=====test===", "exit");
                    // 调用显示SDK退出界面
                    UCGameSdk.defaultSdk().exit(mActivity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so a destroyed activity gets no more
        // SDK events.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(this.receiver);
    }

    /**
     * Reflects only has_login, which the handler, sdkLogout and the account switch event update.
     */
    public static boolean hasLogin() {
        return has_login;
    }

    //发送支付埋点信息
    private static void uploadPayInfo(String payCode, String payInfo, String payType, String orderId) {
        // Builds an object such as paycode 8, paytype uc, event paypoint, orderId A1 plus payinfo,
        // and hands its text to LuaFunction.call_lua_event. A JSONException drops the event after
        // logging.
        JSONObject obj = new JSONObject();
        try {
            obj.put("paycode", payCode);
            obj.put("payinfo", payInfo);
            obj.put("paytype", payType);
            obj.put("event", "paypoint");
            obj.put("orderId", orderId);

            LuaFunction.call_lua_event(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
