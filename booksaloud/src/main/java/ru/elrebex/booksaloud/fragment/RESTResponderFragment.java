/*
 * Gives each subclass a single ResultReceiver, made in the constructor, which the subclass passes
 * to RESTService. Each answer is unpacked into a status code and an optional body string and
 * forwarded to the abstract onRESTResult.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

import ru.elrebex.booksaloud.service.RESTService;

/**
 * Base of the fragments that load data through RESTService. The service answers through the
 * receiver this fragment hands out; the answer comes back on the main thread as the HTTP code
 * and the response body (null when the request failed).
 */
public abstract class RESTResponderFragment extends Fragment {

	private ResultReceiver mReceiver;

	public RESTResponderFragment() {
		// new Handler() binds to the looper of the thread running the constructor, so results are
		// delivered on that thread.
		mReceiver = new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				String result = null;
				// A missing bundle or a missing key both leave result null, so every onRESTResult
				// must accept a null body.
				if (resultData != null && resultData.containsKey(RESTService.REST_RESULT)) {
					result = resultData.getString(RESTService.REST_RESULT);
				}
				onRESTResult(resultCode, result);
			}
		};
	}

	public ResultReceiver getResultReceiver() {
		return mReceiver;
	}

	/**
	 * @param code the HTTP status code, 0 when no answer came
	 * @param result the response body, or null
	 */
	abstract public void onRESTResult(int code, String result);
}
