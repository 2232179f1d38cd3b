/*
 * Stand-in for the old VK SDK 1.x error (served versions have another API): sign-in, plain.
 */
package com.vk.sdk.api;

/**
 * Holds only errorMessage here; the real VKError also carries errorCode, apiError and captcha
 * fields.
 */
public class VKError {

	public String errorMessage;

	@Override
	public String toString() {
		return "VKError: " + errorMessage;
	}
}
