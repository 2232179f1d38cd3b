/*
 * Receives either the decoded bitmap with its source URL, or an error message.
 */
package com.jalbetro.connetion;

import android.graphics.Bitmap;

public interface RequestCallback {
    void onSuccess(Bitmap resource, String url);
    void onFailure(String error);
}
