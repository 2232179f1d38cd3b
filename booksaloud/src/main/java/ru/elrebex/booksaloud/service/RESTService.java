package ru.elrebex.booksaloud.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import ru.elrebex.booksaloud.db.AccountPreferences;

public class RESTService extends IntentService {

	private static final String TAG = RESTService.class.getName();

	public static final String EXTRA_HTTP_VERB = "com.example.restservice.EXTRA_HTTP_VERB";

	/**
	 * The result of the REST service call will be passed back using this
	 * parameter.
	 */
	public static final String EXTRA_RESULT_RECEIVER = "com.example.restservice.EXTRA_RESULT_RECEIVER";

	/**
	 * An optional request ID may be passed to the REST service in this extra.
	 */
	public static final String EXTRA_REQ_ID = "com.example.restservice.EXTRA_REQ_ID";

	/**
	 * Parameters will be added to the REST call based on the contents of this
	 * Bundle
	 */
	public static final String EXTRA_PARAMS = "com.example.restservice.EXTRA_PARAMS";

	/**
	 * The key under which the response body is passed back to the
	 * ResultReceiver.
	 */
	public static final String REST_RESULT = "com.example.restservice.REST_RESULT";

	/**
	 * The HTTP GET verb.
	 * 
	 * Value: 1
	 */
	public static final int GET = 1;

	/**
	 * The HTTP POST verb.
	 * 
	 * Value: 2
	 */
	public static final int POST = 2;

	/**
	 * The HTTP PUT verb.
	 * 
	 * Value: 3
	 */
	public static final int PUT = 3;

	/**
	 * The HTTP DELETE verb.
	 * 
	 * Value: 4
	 */
	public static final int DELETE = 4;

	public final static String ApiBaseUrl = "https://www.audiobooks.example/api/android/";

	public final static String SEARCH_URL = ApiBaseUrl + "/search/audiobooks.json?q=";

	public final static String SEARCH_BY_SKU_URL = ApiBaseUrl + "/search/sku.json?q=";

	public final static String ApiDownloadUrl = "http://store.example/api/purchase_by_sku";

	public RESTService() {
		super(TAG);
	}

	/**
	 * Builds the HTTP request described by the Intent's data URI and extras,
	 * executes it and sends the status code and the response body to the
	 * ResultReceiver, which must be provided.
	 * 
	 * Parameters passed in EXTRA_PARAMS are appended to the query for GET and
	 * DELETE and sent as a form entity for POST and PUT.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		Uri uri = intent.getData();
		Bundle extras = intent.getExtras();

		if (extras == null || uri == null || !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
			Log.e(TAG, "You did not pass extras or data with the Intent.");
			return;
		}

		// We default to GET if no verb was specified.
		int verb = extras.getInt(EXTRA_HTTP_VERB, GET);
		Bundle params = extras.getParcelable(EXTRA_PARAMS);
		int reqId = extras.getInt(EXTRA_REQ_ID, 0);

		ResultReceiver receiver = (ResultReceiver) extras.getParcelable(EXTRA_RESULT_RECEIVER);

		HttpRequestBase req = null;

		try {
			switch (verb) {
				case GET: {
					req = new HttpGet();
					attachUriWithQuery(req, uri, params);
				}
					break;
				case DELETE: {
					req = new HttpDelete();
					attachUriWithQuery(req, uri, params);
				}
					break;
				case POST: {
					req = new HttpPost();
					req.setURI(new URI(uri.toString()));

					// Add parameters if there were any.
					if (params != null) {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
						((HttpPost) req).setEntity(formEntity);
					}
				}
					break;
				case PUT: {
					req = new HttpPut();
					req.setURI(new URI(uri.toString()));

					// Add parameters if there were any.
					if (params != null) {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
						((HttpPut) req).setEntity(formEntity);
					}
				}
			}
		}
		catch (URISyntaxException e) {
			Log.e(TAG, "URI syntax was incorrect. " + verbToString(verb) + ": " + uri.toString(), e);
			receiver.send(0, null);
			return;
		}
		catch (UnsupportedEncodingException e) {
			Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
			receiver.send(0, null);
			return;
		}
		catch (IOException e) {
			Log.e(TAG, "There was a problem when sending the request.", e);
			receiver.send(0, null);
			return;
		}

		if (req == null) {
			return;
		}

		try {

			try {
				req.addHeader("Accept-Encoding", "gzip, deflate");
			} catch (NullPointerException e) {
				Log.e("BooksAloud", "Error adding header:" + e.getMessage());
			}

			try {
				AccountPreferences accountPreferences = new AccountPreferences(getApplicationContext());
				String appToken = accountPreferences.getAppToken();
				if (!TextUtils.isEmpty(appToken)) {
					req.addHeader("Authorization: Bearer", appToken);
				}
			} catch (NullPointerException e) {
				Log.e("BooksAloud", "Error adding header:" + e.getMessage());
			}

			// Setting 5 secs timeout
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			Log.d(TAG, "Executing request: " + verbToString(verb) + ": " + uri.toString());

			HttpResponse response = httpclient.execute(req);
			HttpEntity entity = response.getEntity();

			Header ceheader = entity != null ? entity.getContentEncoding() : null;

			boolean isGzip = false;
			String unzippedContent = "";
			if (ceheader != null) {

				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						isGzip = true;
						GZIPInputStream gzin = new GZIPInputStream(new BufferedInputStream(response.getEntity().getContent()));

						// Collect raw bytes first so multi-byte characters are not split between reads
						final ByteArrayOutputStream buf = new ByteArrayOutputStream();
						int len;
						byte[] data = new byte[1024];
						while ((len = gzin.read(data)) != -1) {
							buf.write(data, 0, len);
						}
						gzin.close();

						unzippedContent = buf.toString();
					}
				}
			}

			StatusLine responseStatus = response.getStatusLine();

			int statusCode = responseStatus != null ? responseStatus.getStatusCode() : 0;

			if (entity != null) {
				Bundle resultData = new Bundle();
				resultData.putInt(EXTRA_REQ_ID, reqId);

				try {
					if (isGzip) {
						if (unzippedContent != null) {
							resultData.putString(REST_RESULT, unzippedContent);
						} else {
							receiver.send(statusCode, null);
						}
					} else {
						String responseBody = EntityUtils.toString(entity);
						if (responseBody != null) {
							resultData.putString(REST_RESULT, responseBody);
						} else {
							receiver.send(statusCode, null);
						}
					}
				} catch (Throwable th) {

					// run the garbage collector and then try again
					Runtime.getRuntime().gc();

					try {
						if (isGzip) {
							resultData.putString(REST_RESULT, unzippedContent);
						} else {
							String responseBody = EntityUtils.toString(entity);
							resultData.putString(REST_RESULT, responseBody);
						}
					} catch (Throwable th2) {
						// we failed, give up
						receiver.send(statusCode, null);
					}
				}

				receiver.send(statusCode, resultData);
			} else {
				receiver.send(statusCode, null);
			}

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
			receiver.send(0, null);
			return;
		} catch (IOException e) {
			Log.e(TAG, "There was a problem when sending the request.", e);
			receiver.send(0, null);
			return;
		}
	}

	private static void attachUriWithQuery(HttpRequestBase req, Uri uri, Bundle params) {
		try {
			if (params == null) {
				// No params were given or they have already been
				// attached to the uri.
				req.setURI(new URI(uri.toString()));
			}
			else {
				Uri.Builder uriBuilder = uri.buildUpon();

				// Loop through our params and append them to the Uri.
				for (BasicNameValuePair param : paramsToList(params)) {
					uriBuilder.appendQueryParameter(param.getName(), param.getValue());
				}

				uri = uriBuilder.build();
				req.setURI(new URI(uri.toString()));
			}
		}
		catch (URISyntaxException e) {
			Log.e(TAG, "URI syntax was incorrect: " + uri.toString(), e);
		}
		catch (Exception e) {
			Log.e(TAG, "Error: " + e.getMessage(), e);
		}
	}

	private static String verbToString(int verb) {
		switch (verb) {
			case GET:
				return "GET";
			case POST:
				return "POST";
			case PUT:
				return "PUT";
			case DELETE:
				return "DELETE";
			default:
				return "";
		}
	}

	private static List<BasicNameValuePair> paramsToList(Bundle params) {
		ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
		for (String key : params.keySet()) {
			Object value = params.get(key);

			// We can only put Strings into the form entity, so we call
			// toString()
			// on each object and send that as the value.
			if (value != null) {
				formList.add(new BasicNameValuePair(key, value.toString()));
			}
		}
		return formList;
	}

}
