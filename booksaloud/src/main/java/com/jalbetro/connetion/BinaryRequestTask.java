/*
 * Downloads an image from a URL on a background thread and reports the decoded bitmap or an error
 * to a RequestCallback on the main thread. doInBackground stores its outcome in the result, fail
 * and errorMessage fields instead of returning it, and onPostExecute reads those fields
 * afterwards.
 */
package com.jalbetro.connetion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BinaryRequestTask extends AsyncTask {

    String url;
    RequestCallback callback;
    Bitmap result;
    String errorMessage;
    boolean fail;

    public BinaryRequestTask(String url, RequestCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (!fail) {
            callback.onSuccess(result, url);
        } else {
            callback.onFailure(errorMessage);
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            URL uri = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            // Both waits are capped at 30 seconds, and a timeout surfaces as an IOException that
            // ends in onFailure.
            connection.setConnectTimeout(30000);//30s
            connection.setReadTimeout(30000);//30s
            connection.setInstanceFollowRedirects(true);
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            if (bitmap != null) {
                result = bitmap;
            } else {
                fail = true;
                errorMessage = "bitmap = null";
            }
        } catch (IOException e) {
            fail = true;
            errorMessage = e.getMessage();
        } catch (IllegalStateException e) {
            fail = true;
            errorMessage = e.getMessage();
        } catch (OutOfMemoryError e) {
            fail = true;
            errorMessage = e.getMessage();
        }
        return null;
    }
}
