/*
 * Stand-in for Google Cloud Messaging's receiver (com.google.android.gcm, not served), named in
 * the manifest: push, plain. Hands every GCM broadcast on to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike the GCM library's receiver, no wake lock is taken and no result code is set.
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
