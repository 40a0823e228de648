/*
 * Static typed getters and setters over a single SharedPreferences handle that init opens once.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Java access to the prefs file that Unity's PlayerPrefs keep, the one AppUtil.getAllPlayerPrefsKeys
 * lists. init must run first, after AppUtil.init.
 */
public class PlayerPrefs {
	private static SharedPreferences sPrefs = null;

	public static void init(Activity a)
	{
		// The file name is built from AppUtil's host package name; every other method uses sPrefs
		// and so needs init to have run.
		sPrefs = a.getSharedPreferences(AppUtil.getHostPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	public static String getStringForKey(String key, String defaultValue)
	{
		return sPrefs.getString(key, defaultValue);
	}

	public static int getIntForKey(String key, int defaultValue)
	{
		return sPrefs.getInt(key, defaultValue);
	}

	public static void setIntForKey(String key, int value)
	{
		// commit writes synchronously, so the change is stored before the call returns.
		sPrefs.edit().putInt(key, value).commit();
	}

	public static void deleteValueForKey(String key)
	{
		sPrefs.edit().remove(key).commit();
	}
}
