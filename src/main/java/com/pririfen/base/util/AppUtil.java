/*
 * Static Android helpers built around one shared Activity. They read build settings by reflection
 * from a BuildConfig class, report package and device information, and start intents. init must
 * run before any method that dereferences mActivity, which most of them do. initHostInfo switches
 * to plugin mode, which changes the results of getChannelName, getPackageInfo and restart. Build
 * values all pass through getBuildConfigFieldValue, which returns null when the class or field is
 * missing, so each typed getter falls back to a default.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pririfen.base.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppUtil {
	/**
	 * Set only by init; the methods that use it throw NullPointerException if init has not run.
	 */
	protected static Activity mActivity = null;
	/**
	 * Only initHostInfo sets this to true, and nothing here resets it.
	 */
	static protected boolean isPlugin = false;
	static protected Context hostContext = null;
	static protected PackageInfo hostPackageInfo = null;
	static protected String hostChannel = "";
	
	static public void init(Activity a)
	{
		mActivity = a;
	}
	
	static public void initHostInfo( PackageInfo packageInfo, Context context, String channel)
	{
		isPlugin = true;
		hostPackageInfo = packageInfo;
		hostContext = context;
		hostChannel = channel;
	}

	static public String getNameOfPackage() {
		return getSelfPackageName();
	}
	
	/**
	 * Reads the running Activity's package name, while getSelfPackageName reads APPLICATION_ID
	 * from BuildConfig, so the two come from different sources.
	 */
	static public String getHostPackageName()
	{
		return mActivity.getPackageName();
	}

	static public String getSelfPackageName() {
		Object obj = getBuildConfigFieldValue("APPLICATION_ID");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	/**
	 * First asks the package manager for the label of the BuildConfig application id. If the id is
	 * "", that lookup throws and the code falls back to the app_name string resource. If both
	 * fail, it returns "".
	 */
	static public String getAppName() {
		String ApplicationLabel = null;
		try {
			PackageManager pm = mActivity.getPackageManager();
			String pkName = getSelfPackageName();
			ApplicationInfo appInfo = pm.getApplicationInfo(pkName,
					PackageManager.GET_META_DATA);
			ApplicationLabel = pm.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			Log.e("PririFen", "getApplicationLabel error:"+e.getLocalizedMessage() );
		}
		if( ApplicationLabel == null || ApplicationLabel.isEmpty() )
		{
			try
			{
				ApplicationLabel = mActivity.getString(R.string.app_name);
			}catch(Exception e){
				Log.e("PririFen", "get app name error:"+e.getLocalizedMessage() );
			}
		}
		return ApplicationLabel == null ? "" : ApplicationLabel;
	}

	/**
	 * Loaded once by the static initializer; if the class is absent it stays null and every build
	 * getter returns its default.
	 */
	static Class<?> buildConfigClass = null;

	static {
		initBuildConfig();
	}
	
	/**
	 * Field.get ignores its object argument for static fields, so passing the Class works. A null
	 * name returns null only when the class loaded; a missing field is logged and returns null.
	 */
	static public Object getBuildConfigFieldValue(String fieldName)
	{
		Object obj =null;
		if(buildConfigClass!=null){
			if (fieldName == null) {
				return null;
			}
			Field field = null;
			try {
				field = buildConfigClass.getField(fieldName);
				obj = field.get(buildConfigClass);
			} catch (Exception e) {
				Log.e("PririFen", "getBuildConfigFieldValue: fail" + " fieldName="
						+ fieldName + " " + e.getMessage());
				return null;
			}
		}
		return obj;
	}

	/**
	 * In plugin mode a non-empty host channel wins; otherwise the channelName build field is used,
	 * or "" when it is absent.
	 */
	static public String getChannelName() {
		if(isPlugin)
		{
			if( hostChannel != null && !hostChannel.isEmpty() )
			{
				return hostChannel;
			}
		}
		Object obj = getBuildConfigFieldValue("channelName");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	static public long getVersionCode(){
		Object obj = getBuildConfigFieldValue("VERSION_CODE");
		if (obj != null) {
			// Parses the field's text, so a VERSION_CODE of 42 gives 42L; a missing field gives 1.
			return Long.parseLong(obj.toString());
		}
		return 1;
	}
	
	static public String getVersionName(){
		Object obj = getBuildConfigFieldValue("VERSION_NAME");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	static public String getBinVersion(){
		Object obj =getBuildConfigFieldValue("binVersion");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	static public String getBinShare(){
		Object obj =getBuildConfigFieldValue("binShare");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	static public String getBinHuaWeiIapNew(){
		Log.i("cxx", "---getBinHuaWeiIapNew---");
		Object obj =getBuildConfigFieldValue("binHuaWeiIapNew");
		if (obj!= null) {
			return obj.toString();
		}
		return "";
	}
	
	static public String getGameName(){
		Object obj =getBuildConfigFieldValue("gameName");
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	static public boolean getBinSDCard(){
		
		Object obj =getBuildConfigFieldValue("accessSDCard");
		if (obj != null) {
			// Boolean.valueOf yields true only for the text "true" in any letter case; any other
			// text gives false.
			return Boolean.valueOf(obj.toString());
		}
		return false;
	}
	
	static public boolean isSupportChannelUnpack(){
	    Log.i("cxx", "---isSupportChannelUnpack---");
		Object obj =getBuildConfigFieldValue("channelUnpack");
		if (obj != null) {
			return Boolean.valueOf(obj.toString());
		}
		return false;
	}
	
	static private void initBuildConfig() {
		try {
			// Runs from the static block, so the class lookup happens before the first build
			// getter call.
			buildConfigClass = Class.forName("com.pririfen.BuildConfig");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both screen getters query the default display through the given context rather than
	 * mActivity, and return its size in pixels.
	 */
	static public int getScreenWidth(Context act) {
		WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point wh = new Point();
		disp.getSize(wh);
		return wh.x;
	}

	static public int getScreenHeight(Context act) {
		WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point wh = new Point();
		disp.getSize(wh);
		return wh.y;
	}
	
	static public void vibrate(int len){
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(len);
	}
	
	
	static public void copyBoard(String text)
	{
		if( text == null)
		{
			return;
		}
		ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData cd = ClipData.newPlainText(null, text);
		cmb.setPrimaryClip(cd);
	} 
	
	/**
	 * Builds a launcher intent in a new task aimed at mActivity's own class. The class is replaced
	 * by a splash activity class when the channel name equals one specific value.
	 */
	static public Intent getSelfLaunchIntent()
	{
		String PACKAGE_NAME = mActivity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(PACKAGE_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        String className = mActivity.getClass().getName();
        
        if(getChannelName().equals("MuMu"))
        {
        	className = "com.pririfen.GameSplashActivity";
        }
        
        intent.setClassName(PACKAGE_NAME, className);
		return intent;
	}
	
    /**
     * The work is posted to the UI thread, so true only means posting succeeded, not that the
     * restart took place. In plugin mode it broadcasts a restart event to the host and then kills
     * its own process. Otherwise it starts the launch component as a fresh task and exits the VM.
     */
    static public boolean restart()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if( isPlugin )
					{
						// game is in the plugin
						Intent i = new Intent();  
				        String s = "";  
				        i.putExtra("customData", s);  
				        i.putExtra("event", "restart");  
				        // The action is built from mActivity's package name: for package a.b it
				        // becomes a.b_repluginCustomAction.
				        i.setAction(AppUtil.getHostPackageName() + "_repluginCustomAction");  
				        hostContext.sendBroadcast(i);
				        
				        
						android.os.Process.killProcess(android.os.Process.myPid());
					}else{
						Intent intent = Intent.makeRestartActivityTask(AppUtil.getSelfLaunchIntent().getComponent());
						mActivity.startActivity(intent);
						System.exit(0);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * An uninstalled package makes getPackageInfo throw NameNotFoundException, which is caught
	 * here and returns false.
	 */
	static public boolean isInstalledApp(String packageName)
	{
		if( packageName == null || packageName.isEmpty() )
		{
			return false;	
		}
		try
		{
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Any exception, such as no activity able to handle the URI, is caught and returns false.
	 */
	static public boolean openURL(String url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 判断手机是否有SD卡。
	 *
	 * @return 有SD卡返回true，没有返回false。
	 */
	static public boolean hasSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only mounted storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取手机外部存储根目录。
	 *
	 * @return 如果没有SD卡，直接返回null。
	 */
	static public String getSDCardPath() {
		String path = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath();
		}
		return path;
	}

	/**
	 * 获取手机外部可用空间大小。
	 *
	 * @return 以M为单位的容量大小。
	 */
	public long getSDCardFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSizeLong();
		long freeBlocks = sf.getAvailableBlocksLong();
		// Multiplies bytes per block by free blocks, then divides by 1024 twice with integer
		// truncation; 4096-byte blocks × 262144 blocks = 1073741824 bytes, which gives 1024.
		return (blockSize * freeBlocks) / 1024 / 1024;
	}

	/**
	 * 获取手机外部空间大小。
	 *
	 * @return 以M为单位的容量大小。
	 */
	public long getSDCardTotalSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSizeLong();
		long allBlocks = sf.getBlockCountLong();
		return (blockSize * allBlocks) / 1024 / 1024;
	}
	
	
	static public void installApk(String path){
		//更改权限
		String[] cmd = new String[] { "chmod", "644", path };
		try {
		// The chmod process is started but not awaited, and a failure to start it is only printed;
		// the install intent below is started either way.
		Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
		e.printStackTrace();
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
	

	static public String getPackageInfo()
	{
		PackageManager packageManager = mActivity.getPackageManager();
		try
		{
			// Uses the host's PackageInfo in plugin mode and otherwise looks up mActivity's
			// package. package_name still always comes from BuildConfig, and any exception makes
			// the method return "{}".
			PackageInfo packageInfo = hostPackageInfo != null ? hostPackageInfo : packageManager.getPackageInfo(getHostPackageName(), 0);
			JSONObject json = new JSONObject();
			json.put( "firstInstallTime", packageInfo.firstInstallTime );
			json.put( "lastUpdateTime", packageInfo.lastUpdateTime );
			json.put( "package_name", getSelfPackageName() );
			json.put( "version_code", packageInfo.versionCode );
			json.put( "version_name", packageInfo.versionName);
			json.put( "sharedUserId", packageInfo.sharedUserId);
			
			JSONObject appinfo_json = new JSONObject();

			ApplicationInfo appinfo = packageInfo.applicationInfo;
			appinfo_json.put( "name", appinfo.name );
			appinfo_json.put( "dataDir", appinfo.dataDir );
			appinfo_json.put( "nativeLibraryDir", appinfo.nativeLibraryDir );
			appinfo_json.put( "targetSdkVersion", appinfo.targetSdkVersion );
			appinfo_json.put( "permission", appinfo.permission );
			
			json.put( "applicationInfo", appinfo_json);
			
			return json.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}
	
	static public String getAllPlayerPrefsKeys()
	{
		// Reads the "<package>.v2.playerprefs" preferences file and maps each key to a type code:
		// 0 for Integer, 1 for Float, 2 for anything else. For example, an int score and a string
		// name give {"score":0,"name":2}. The result is null if an exception occurs.
		String name = getHostPackageName()+".v2.playerprefs";
		SharedPreferences prefs = mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		String json = null;
		try {
			Map<String, ?> map = prefs.getAll();
			Iterator<?> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ?> pair = (Map.Entry<String, ?>) it.next();
				Object val = pair.getValue();
				if( val instanceof Integer )
				{
					hashMap.put(pair.getKey(), 0);
				}else if( val instanceof Float ){ 
					hashMap.put(pair.getKey(), 1);
				}else{
					hashMap.put(pair.getKey(), 2);
				}
			}
			JSONObject jsonObject = new JSONObject(hashMap);
			json = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Invokes a public method named name that takes one String. Returns null when obj is null, no
	 * such method exists or the call throws, and also when the method is void or returns null.
	 */
	static public Object dynamicCallStringMethod(Object obj, String name, String param)
	{
		if( obj == null )
		{
			return null;
		}
		Method method;
		try
		{
			method = obj.getClass().getMethod(name, String.class);
			return method.invoke(obj, param);
		}catch (Exception e) {
			
		}
		return null;
	}
	
}
