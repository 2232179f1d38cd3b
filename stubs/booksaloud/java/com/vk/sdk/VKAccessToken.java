/*
 * Stand-in for the old VK SDK 1.x access token (served versions have another API): sign-in, plain.
 */
package com.vk.sdk;

public class VKAccessToken {

	/**
	 * VK's token also carries the user id and expiry; only the token string is here.
	 */
	public String accessToken;
}
