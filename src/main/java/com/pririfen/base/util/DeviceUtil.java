/*
 * Reads the telephony device id through the activity kept by the last init call.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identity. init must run before getIMEI.
 */
public class DeviceUtil {
	private static Activity mActivity = null;

	public static void init(Activity a)
	{
		mActivity = a;
	}

	/**
	 * Returns "" when the system refuses the id or has none.
	 */
	public static String getIMEI()
	{
		try
		{
			// Before init, mActivity is null, and the NullPointerException is caught below, so the
			// result is "".
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		}catch(Exception e){
			return "";
		}
	}
}
