/*
 * Stand-in for the old VK SDK 1.x API (served versions have another API): sign-in service, plain.
 * It keeps the listener and the requested scope; there is no VK service here, so no token is
 * ever issued.
 */
package com.vk.sdk;

public class VKSdk {

	private static VKSdkListener sListener;
	private static String sAppId;
	private static String[] sScope;

	public static void initialize(VKSdkListener listener, String appId) {
		sListener = listener;
		sAppId = appId;
	}

	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		// Unlike VK's SDK, no sign-in screen opens and the listener is never called back; both
		// flags are ignored.
		sScope = scope;
	}

	public static void authorize(String... scope) {
		authorize(scope, false, false);
	}
}
