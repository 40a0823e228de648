/*
 * Base activity for the Unity player. It sets up shared device helpers, exposes static hooks for
 * Lua to open pay pages and a native web view, and runs a storage-permission flow. That flow keeps
 * a state per permission name in PlayerPrefs (unknown, granted, normal denied, forever denied).
 * initPermission picks a path by Android version, and requestPermission either opens the all-files
 * access screen or shows the runtime permission dialog. Results land in onActivityResult or
 * onRequestPermissionsResult, which turn them into onRequestPermissionSucc or
 * onRequestPermissionFail; both of those call onRequestPermissionFinished for subclasses to
 * extend. mActivity and mContext are static and set in onCreate, so the static hooks act on the
 * latest created instance.
 */
package com.pririfen.base;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.Cocos2dxHelper;
import com.pririfen.base.util.DeviceAdapter;
import com.pririfen.base.util.DeviceUtil;
import com.pririfen.base.util.PlayerPrefs;
import com.pririfen.base.util.UnityWebView;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends UnityPlayerActivity {
    /**
     * Static copy of mUnityPlayer so the static web view hooks can add and remove views; null
     * until onCreate runs.
     */
    private static UnityPlayer unityPlayer = null;
    /**
     * Filled only when the bin loads from the SD card on Android 6 or later. When it stays empty,
     * the runtime-permission path of requestPermission reports success at once.
     */
    protected List<String> mRequestPermissions = new ArrayList<>();
    public static final String YAO_JI_TAG = "pririfen";
    /**
     * Shared by requestPermissions and startActivityForResult, so both result callbacks switch on
     * this same code.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Rebuilt on each requestPermission call; it only decides whether the dialog is shown.
     */
    private List<String> mPermissionDismissList = new ArrayList<>();

    /**
     * Set in onCreate to the latest instance. Static methods called from Lua dereference it, so
     * they must not run before an activity has been created.
     */
    public static Activity mActivity = null;
    public static Context mContext = null;

    public static UnityWebView unityWebView;
    /**
     * Lua function id, -1 until setWebviewCallback is called.
     */
    private static int mWebViewCallback = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = this;
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceAdapter.init(this);
        DeviceUtil.init(this);
        AppUtil.init(this);
        PlayerPrefs.init(this);
        Cocos2dxHelper.init(this);

        // Copied after super.onCreate, which is where UnityPlayerActivity creates mUnityPlayer.
        unityPlayer = this.mUnityPlayer;

        //从sd卡直接加载bin时
        if (AppUtil.getBinSDCard() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRequestPermissions.add(permission.WRITE_EXTERNAL_STORAGE);
            mRequestPermissions.add(permission.READ_EXTERNAL_STORAGE);
        }

        // May be null when no running process matches this pid.
        String appName = getCurrentProcessName(this);
        Log.i("cxx", "processname= " + appName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9, WebView data directories may not be shared between processes, so a
            // per-process suffix is set. It must be set before any WebView is created in the
            // process, and a failure is only logged.
            try {
                WebView.setDataDirectorySuffix(appName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCurrentProcessName(Context context) {
        // Scans running processes for the one whose pid matches this process and returns its name,
        // or null when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Casts mActivity to BaseActivity and runs the permission flow with no delay.
     */
    public static void tryInitPermission() {
        ((BaseActivity) mActivity).initPermission(0);
    }

    /**
     * 延迟初始化权限
     */
    protected void initPermission() {
        // Delays the runtime-permission request by 1000 ms; the all-files path of initPermission
        // ignores the delay.
        initPermission(1000);
    }

    /**
     * 如果应用程序重装过，则恢复权限请求选项
     */
    protected void tryResetDeniedPermissionState() {
        // Compares the stored install tag with the package's lastUpdateTime. When they differ,
        // each NORMAL_DENIED entry is deleted so that permission is asked again, while GRANTED and
        // FOREVER_DENIED entries stay. An empty tag skips the reset.
        try {
            // For example, tag 1700 and lastUpdateTime 1800 differ, so a permission saved as 2
            // (NORMAL_DENIED) is removed and reads back as 0 (UNKNOWN).
            String storeTag = PlayerPrefs.getStringForKey("application_install_tag", "");
            PackageInfo packageInfo = getPackageManager().getPackageInfo(AppUtil.getHostPackageName(), 0);
            Log.d(AppConstant.PRIRIFEN_TAG, "application_install_tag:" + storeTag);
            Log.d(AppConstant.PRIRIFEN_TAG, "lastUpdateTime:" + Long.toString(packageInfo.lastUpdateTime));
            if (!storeTag.isEmpty()) {
                if (!storeTag.equals(Long.toString(packageInfo.lastUpdateTime))) {
                    for (int i = 0; i < mRequestPermissions.size(); i++) {
                        int permissionState = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
                        if (permissionState == AppConstant.PERMISSION_NORMAL_DENIED) {
                            PlayerPrefs.deleteValueForKey(mRequestPermissions.get(i));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as getPackageInfo not finding the package, leaves the stored
            // states untouched.
            ex.printStackTrace();
        }
    }

    /**
     * @param delay: 延迟多久再初始化权限
     */
    protected void initPermission(long delay) {
        // Below Android 6 there is nothing to ask, so success is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 11 with SD-card loading, all-files access is what is checked, and the
            // delay is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AppUtil.getBinSDCard()) {
                if (!Environment.isExternalStorageManager()) {
                    requestPermission();
                } else {
                    onRequestPermissionSucc();
                }
            } else {
                if (delay > 0) {
                    // Handler() binds to the calling thread's looper, so this path expects a
                    // thread that has one, such as the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPermission();
                        }
                    }, delay);
                } else {
                    requestPermission();
                }
            }
        } else {
            onRequestPermissionSucc();
        }
    }

    protected void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Cleared first so entries from an earlier call cannot force a request.
            mPermissionDismissList.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AppUtil.getBinSDCard()) {
                // If every permission is still UNKNOWN, the settings screen opens. Otherwise the
                // saved states alone decide the result without asking again. For example, WRITE
                // saved as GRANTED and READ saved as NORMAL_DENIED gives failure.
                boolean noneRequested = true;
                for (int i = 0; i < mRequestPermissions.size(); i++) {
                    //检查是否从未请求过
                    int nSavedStatus = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
                    if (nSavedStatus != AppConstant.PERMISSION_UNKNOWN) {
                        noneRequested = false;
                        break;
                    }
                }
                if (noneRequested) {
                    showPermissionGuideActivity();
                } else {
                    //检查是否已经授权
                    boolean allPermissionGranted = true;
                    for (int i = 0; i < mRequestPermissions.size(); i++) {
                        int nSavedStatus = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
                        if (nSavedStatus != AppConstant.PERMISSION_GRANTED) {
                            allPermissionGranted = false;
                            break;
                        }
                    }
                    if (allPermissionGranted) {
                        onRequestPermissionSucc();
                    } else {
                        onRequestPermissionFail();
                    }
                }
            } else {
                for (int i = 0; i < mRequestPermissions.size(); i++) {
                    int permissionStatus = PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN);
                    // Only permissions never recorded are checked against the system. One saved as
                    // denied is not asked again, even if it is not granted now.
                    if (permissionStatus == AppConstant.PERMISSION_UNKNOWN) {
                        if (mActivity.checkSelfPermission(mRequestPermissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                            mPermissionDismissList.add(mRequestPermissions.get(i));
                        }
                    }
                }
                if (mPermissionDismissList.size() > 0) {
                    // The request carries every entry of mRequestPermissions; the dismiss list
                    // only decides whether to ask at all.
                    String[] permissions = new String[mRequestPermissions.size()];
                    mRequestPermissions.toArray(permissions);
                    mActivity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                } else {
                    // 权限已由上次请求选择，不再询问权限请求。
                    onRequestPermissionSucc();
                }
            }
        } else {
            onRequestPermissionSucc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // This result comes from the settings screen, which gives no OK code, so all-files
                // access is read back: granted marks every permission GRANTED; else they are all
                // marked NORMAL_DENIED, after the fail callback has run.
                if (Environment.isExternalStorageManager()) {
                    for (int j = 0; j < mRequestPermissions.size(); j++) {
                        PlayerPrefs.setIntForKey(mRequestPermissions.get(j), AppConstant.PERMISSION_GRANTED);
                    }
                    onRequestPermissionSucc();
                    Log.i("cxx", "android 13 已授权");
                } else {
                    Log.i("cxx", "android 13 权限被拒绝");
                    onRequestPermissionFail();
                    for (int j = 0; j < mRequestPermissions.size(); j++) {
                        PlayerPrefs.setIntForKey(mRequestPermissions.get(j), AppConstant.PERMISSION_NORMAL_DENIED);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean deniedPresent = false;
                    // Each result is stored under its permission name.
                    for (int j = 0; j < grantResults.length; j++) {
                        int grantResult = grantResults[j];
                        switch (grantResult) {
                            case PackageManager.PERMISSION_GRANTED:
                                PlayerPrefs.setIntForKey(permissions[j], AppConstant.PERMISSION_GRANTED);
                                break;
                            case PackageManager.PERMISSION_DENIED:
                                // A denial with no rationale to show is taken as permanent. After
                                // the user picks don't ask again, the rationale check returns
                                // false, so 3 (FOREVER_DENIED) is stored.
                                boolean foreverDenied = !(mActivity.shouldShowRequestPermissionRationale(permissions[j]));
                                PlayerPrefs.setIntForKey(permissions[j], foreverDenied ? AppConstant.PERMISSION_FOREVER_DENIED : AppConstant.PERMISSION_NORMAL_DENIED);
                                deniedPresent = true;
                                break;
                            default:
                                break;
                        }
                    }
                    // Any denial among the results shows the settings dialog and then reports
                    // failure. An empty grantResults leaves deniedPresent false and counts as
                    // success.
                    if (deniedPresent) {
                        showPermissionGuideDialog();
                        onRequestPermissionFail();
                    } else {
                        onRequestPermissionSucc();
                    }
                } else {
                    onRequestPermissionSucc();
                }

                break;
            }
        }
    }

    protected void showPermissionGuideActivity() {
        // Opens the system all-files access screen for this package; its return lands in
        // onActivityResult with PERMISSION_REQUEST_CODE.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    protected void showPermissionGuideDialog() {
        // The Settings button opens the app details page and Cancel does nothing; the caller
        // reports failure right after showing the dialog.
        AlertDialog alertDlg = new AlertDialog.Builder(mActivity).setMessage("为获得最佳的游戏体验,请前往:设置->应用管理->权限管理，开启所需权限的使用许可").setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToAppSetting();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        alertDlg.show();
    }

    protected void goToAppSetting() {
        // Uses the host package name from AppUtil, whereas the all-files screen uses
        // getPackageName().
        Uri packageURI = Uri.parse("package:" + AppUtil.getHostPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    /**
     * Success and failure both end in onRequestPermissionFinished, so a subclass that must tell
     * them apart overrides these two.
     */
    protected void onRequestPermissionSucc() {
        onRequestPermissionFinished();
    }

    protected void onRequestPermissionFail() {
        onRequestPermissionFinished();
    }

    protected void onRequestPermissionFinished() {
        Log.i("cxx", "onRequestPermissionFinished");
        // The device id is read only after the permission flow has finished, whatever its outcome.
        DeviceUtil.getIMEI();
    }

    /**
     * Returns succ when an ACTION_VIEW intent for the URL was started, and fail when starting it
     * threw, for example when no app can open the URL. It says nothing about the payment itself.
     */
    public static String openH5PayUrlIntent(final String payUrl) {
        Log.i("cxx", "openH5PayUrlIntent");
        String param = "succ";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payUrl));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            param = "fail";
            Log.i("cxx", "openH5PayUrlIntent  fail");
        }
        return param;
    }

    public static void openPayUrlByWebview(final String url) {
        Log.i("cxx", "openPayUrlByWebview");
        // Checked again inside the Runnable because removeNativeWebview may set it to null before
        // the UI thread runs this.
        if (unityWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (unityWebView != null)
                        unityWebView.loadWebViewUrl(url);
                }
            });
        }
    }

    public static void setWebviewCallback(int callback) {
        mWebViewCallback = callback;
    }

    public static void onWebviewCallback(final String result) {
        // Passes result to the Lua function registered through setWebviewCallback.
        LuaFunction.call(mWebViewCallback, result);
    }

    public static void initNativeWebview() {
        Log.i("cxx", "initNativeWebview");
        // Does nothing before onCreate sets unityPlayer. Creation happens on the UI thread, and
        // the null check there keeps a second call from adding another view.
        if (unityPlayer != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (unityWebView == null) {
                        unityWebView = new UnityWebView(mActivity);
                        // Added to the Unity player as a 1 by 1 view.
                        unityPlayer.addView(unityWebView, 1, 1);
                    }
                }
            });
        }
    }

    public static void removeNativeWebview() {
        if (unityPlayer != null) {
            if (unityWebView != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing and clearing both run on the UI thread, so a later
                        // initNativeWebview creates a fresh view.
                        unityPlayer.removeView(unityWebView);
                        unityWebView = null;
                    }
                });
            }
        }
    }

}
