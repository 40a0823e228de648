/*
 * Holds, in a static field, the activity last passed to init.
 */
package com.pririfen.base.util;

import android.app.Activity;

/**
 * Keeps the activity for device-specific adjustments.
 */
public class DeviceAdapter {
	private static Activity mActivity = null;

	public static void init(Activity a)
	{
		mActivity = a;
	}
}
