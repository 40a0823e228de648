/*
 * Static typed key-value store over one private SharedPreferences file, "Cocos2dxPrefsFile",
 * reached through the Activity that init stores; init must run first. Each getter tries the typed
 * read first. When the stored value has another type, that read throws ClassCastException, and the
 * getter converts the value from the raw map instead. Setters commit synchronously, and doubles
 * are stored as floats, so they come back with float precision.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class Cocos2dxHelper {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	// ===========================================================
	// Fields
	// ===========================================================

	private static Activity sActivity = null;

	public static void init(final Activity activity) {
		Cocos2dxHelper.sActivity = activity;
	}
	
	public static Activity getActivity() {
		return Cocos2dxHelper.sActivity;
	}
	
	public static String getCocos2dxWritablePath() {
		return Cocos2dxHelper.sActivity.getFilesDir().getAbsolutePath();
	}

	/**
	 * A missing key returns the default without throwing. In the fallback, a string goes through
	 * Boolean.parseBoolean ("TRUE" gives true, "yes" gives false), a number is true when nonzero,
	 * and any other type gives the default.
	 */
	public static boolean getBoolForKey(String key, boolean defaultValue) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		boolean ret = false;
				
		try{
			ret = prefs.getBoolean(key, defaultValue);
		}catch(Exception e)
		{
			e.printStackTrace();
			//read from any type

			Map<String, ?> map = prefs.getAll();
			Object val = map.get(key);
			if( val instanceof String )
			{
				ret = Boolean.parseBoolean( val.toString() );
			}else if( val instanceof Integer ){
				ret = (Integer)val!=0;
			}else if( val instanceof Float ){
				ret = (Float)val!=0;
			}else{
				ret = defaultValue;
			}
			
		}

		return ret;
	}
	
	public static void runOnUiThread(final Runnable r)
	{
		Cocos2dxHelper.sActivity.runOnUiThread(r);
	}

	/**
	 * In the fallback, a string is parsed as an int, a float is truncated toward zero (2.9 gives
	 * 2) and a true Boolean gives 1; any other value, a false Boolean included, gives the default.
	 */
	public static int getIntegerForKey(String key, int defaultValue) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		int ret = defaultValue;
		
		try{
			ret = prefs.getInt(key, defaultValue);
		}catch(Exception e)
		{
			e.printStackTrace();
			//read from any type
			Map<String, ?> map = prefs.getAll();
			Object val = map.get(key);
			if( val instanceof String )
			{
				ret = Integer.parseInt( val.toString() );
			}else if( val instanceof Float ){
				ret = ((Float)val).intValue();
			}else if( val instanceof Boolean && (Boolean)val )
			{
				ret = 1;
			}else{
				ret = defaultValue;
			}
		}
		return ret;
	}

	/**
	 * In the fallback, an Integer is widened, a string is parsed and a true Boolean gives 1; any
	 * other value gives the default.
	 */
	public static float getFloatForKey(String key, float defaultValue) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		float ret = defaultValue;

		try{
			ret = prefs.getFloat(key, defaultValue);
		}catch(Exception e)
		{
			//read from any type
			e.printStackTrace();
			Map<String, ?> map = prefs.getAll();
			Object val = map.get(key);
			if( val instanceof String )
			{
				ret = Float.parseFloat( val.toString() );
			}else if( val instanceof Integer ){
				ret = (Integer)val;
			}else if( val instanceof Boolean && (Boolean)val )
			{
				ret = 1;
			}else{
				ret = defaultValue;
			}
		}
		return ret;
	}

	public static double getDoubleForKey(String key, double defaultValue) {
		// Goes through the float path, so a default of 0.1 and every stored value come back at
		// float precision.
		return getFloatForKey(key, (float)defaultValue);
	}

	public static String getStringForKey(String key, String defaultValue) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String ret = defaultValue;
		try{
			ret =prefs.getString(key, defaultValue);
		}catch(Exception e)
		{
			//read from any type
			e.printStackTrace();
			Map<String, ?> map = prefs.getAll();
			Object val = map.get(key);
			// The fallback returns the stored value's text, so an integer 7 becomes "7".
			ret = val.toString();
		}
		return ret;
	}

	public static void setBoolForKey(String key, boolean value) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		editor.putBoolean(key, value);

		// commit writes to disk synchronously and returns whether it succeeded; these setters
		// ignore that result.
		editor.commit();
	}

	public static void setIntegerForKey(String key, int value) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		editor.putInt(key, value);

		editor.commit();
	}

	public static void setFloatForKey(String key, float value) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		editor.putFloat(key, value);

		editor.commit();
	}

	public static void setDoubleForKey(String key, double value) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		// Narrowed to float, which lets getDoubleForKey and getFloatForKey both read this key
		// without hitting the fallback.
		editor.putFloat(key, (float)value);

		editor.commit();
	}

	public static void setStringForKey(String key, String value) {
		final SharedPreferences prefs = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		editor.putString(key, value);

		editor.commit();
	}

	/**
	 * 删除键值对
	 * @param key
	 */
	public static void deleteValueForKey(String key){
		final SharedPreferences prefs=Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor=prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 清空键值key
	 */
	public static void removeAllValueAndKey(){
		final SharedPreferences prefs=Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final Editor editor=prefs.edit();
		// Clears every key in this preferences file only; other preference files are untouched.
		editor.clear();
		editor.commit();
	}

}
