/*
 * Stand-in for the old VK SDK 1.x UI helper (served versions have another API): sign-in, plain.
 * Nothing here registers activities with VK, so there is no top activity to give.
 */
package com.vk.sdk;

import android.app.Activity;

public class VKUIHelper {

	private static Activity sTopActivity;

	/**
	 * Always null here, since nothing sets sTopActivity; the real helper returns the activity last
	 * given to its onResume.
	 */
	public static Activity getTopActivity() {
		return sTopActivity;
	}
}
