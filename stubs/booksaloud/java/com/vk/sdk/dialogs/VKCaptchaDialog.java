/*
 * Stand-in for the old VK SDK 1.x captcha dialog (served versions have another API): sign-in,
 * plain. There is no VK captcha to show here.
 */
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

	private final VKError mError;

	public VKCaptchaDialog(VKError error) {
		mError = error;
	}

	/**
	 * Does nothing here; the real dialog shows the captcha image and a field for the answer.
	 */
	public void show() {
	}
}
