/*
 * Stand-in for AppsFlyer's old static tracking call (served versions lack it): tracking, plain.
 * The event is only written to the log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i("AppsFlyerLib", eventName + " " + eventValue);
	}
}
