/*
 * A singleton that sends HTTPS requests to the bookstore API for registration, login, social
 * login, password reset and purchase lists, and passes each response to registered listeners. Each
 * public method builds a URL and a parameter map, then sendServerRequest starts a
 * GetInfoAsyncTask. Its doInBackground performs the request off the main thread, and its
 * onPostExecute calls every Listener with the command id. The token field is shared by all
 * requests: methods that take a token overwrite it, and the task reads it only when it runs, so a
 * later call can change the header of a task that has not started yet. Requests are POST unless
 * GET_REQUEST is passed.
 */
package ru.elrebex.booksaloud.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerRequestTask {
    private static final String TAG = "ServerRequestTask";

    /**
     * Command ids are handed back to listeners as requestId, and the task checks
     * CMD_UPLOAD_SKU_FROM_DEVICE to pick reversed form encoding.
     */
    public static final int CMD_REGISTER_USER = 0;
    public static final int CMD_LOGIN_USER = 1;
    public static final int CMD_LOGIN_SOCIAL_USER = 2;
    public static final int CMD_RESET_PSWD = 3;
    public static final int CMD_UPLOAD_SKU_FROM_DEVICE = 4;
    public static final int CMD_GET_USER_SKU_FROM_SERVER = 5;
    public static final int CMD_GET_BOOK_BY_SKU = 6;

    private final String SERVER_NAME = "bookstore.example/api/v2";
    private final String SERVER_STAGING_NAME = "preview.bookstore.example/api/v2";

    public static final String FB_SOCIAL_PROVIDER = "fb";
    public static final String VK_SOCIAL_PROVIDER = "vk";

    /**
     * Error codes are passed to listeners only when no response body was read; the task itself
     * sets only NETWORK_ERROR, on IOException.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int SERVER_ERROR = 2;
    public static final int LOGIN_ERROR = 3;
    public static final int UNKNOWN_ERROR = 4;

    /**
     * The three-argument sendServerRequest leaves the task's default type of 2, so those requests
     * go out as POST.
     */
    public static final int GET_REQUEST = 1;
    public static final int POST_REQUEST = 2;

    private static ServerRequestTask instance;

    /**
     * A copy-on-write list lets onPostExecute iterate a snapshot while listeners are added or
     * removed. The synchronized blocks make the contains check and the add atomic.
     */
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * An empty token means no authorization header is added. Login, register and reset do not set
     * it, so they send whatever token was last stored unless resetToken ran.
     */
    private String token = "";

    private ServerRequestTask() {
        Log.d(TAG, "GetDataTask");
    }


    /**
     * The instance is created lazily on first call and reused afterwards, so listeners and the
     * token live as long as the process.
     */
    public static ServerRequestTask getInstance() {
        if (instance == null) {
            instance = new ServerRequestTask();
        }
        return instance;
    }

    /**
     * A listener that is already registered is ignored, so it gets each callback once.
     */
    public void addListener(Listener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void resetToken(){
        this.token = "";
    }

    /**
     * This is a GET with an empty map, so attachUriWithQuery adds no query. The true return only
     * means the task was started; the purchase list arrives through Listener.onServerRequestDone.
     */
    public boolean getUserSkuFromServer(String token) {
        Log.d(TAG, "getUserSkuFromServer");

        this.token = token;
        final StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/my/purchases.xml");
        Map<String, String> params = new HashMap<String, String>();
        sendServerRequest(CMD_GET_USER_SKU_FROM_SERVER, url.toString(), params, GET_REQUEST);
        return true;
    }

    public boolean getBookBySkuServer(final String sku, String token) {
        Log.d(TAG, "getBookBySkuServer");

        this.token = token;
        final StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/downloads");
        Map<String, String> params = new HashMap<String, String>() {{
            put("sku", sku);
        }};
        sendServerRequest(CMD_GET_BOOK_BY_SKU, url.toString(), params, GET_REQUEST);
        return true;
    }

    public boolean userUploadSkuOnServer(final String[] sku_list, String token) {
        Log.d(TAG, "userUploadSkuOnServer");

        this.token = token;
        final StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/my/purchases");
        // sku values are stored as keys here; paramsToListRevert swaps them back
        Map<String, String> params = new HashMap<String, String>() {{
            // Keys must be unique, so duplicate SKUs collapse into one entry. For ["a","b"] the
            // reversed form body carries sku_ids[]=a and sku_ids[]=b, in HashMap order rather than
            // array order.
            for (String sku : sku_list) {
                put(sku, "sku_ids[]");
            }
            put("platform", "android");
        }};
        sendServerRequest(CMD_UPLOAD_SKU_FROM_DEVICE, url.toString(), params);
        return true;
    }

    /**
     * Sent as a POST form through the default request type; the outcome arrives at listeners as
     * CMD_RESET_PSWD.
     */
    public boolean resetPassword(final String email) {
        Log.d(TAG, "resetPassword");
        StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/users/reset.xml");
        Map<String, String> params = new HashMap<String, String>() {{
            put("email", email);
        }};
        sendServerRequest(CMD_RESET_PSWD, url.toString(), params);
        return true;
    }

    /**
     * The provider is expected to be FB_SOCIAL_PROVIDER or VK_SOCIAL_PROVIDER; both values go in
     * the POST form body.
     */
    public boolean sendSocialTokenToServer(final String provider, final String social_token) {
        Log.d(TAG, "sendSocialTokenToServer");
        StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/users/social/login.xml");
        Map<String, String> params = new HashMap<String, String>() {{
            put("provider", provider);
            put("access_token", social_token);
        }};
        sendServerRequest(CMD_LOGIN_SOCIAL_USER, url.toString(), params);

        return true;
    }

    public boolean userLogin(final String email, final String pswd) {
        Log.d(TAG, "userLogin");
        StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/users/login.xml");
        Map<String, String> params = new HashMap<String, String>() {{
            put("email", email);
            put("password", pswd);
        }};
        sendServerRequest(CMD_LOGIN_USER, url.toString(), params);
        return true;
    }

    public boolean createAccount(final String email, final String pswd) {
        Log.d(TAG, "createAccount");
        StringBuffer url = new StringBuffer();
        url.append("https://").append(SERVER_NAME);
        url.append("/users");
        Map<String, String> params = new HashMap<String, String>() {{
            put("email", email);
            put("password", pswd);
        }};
        sendServerRequest(CMD_REGISTER_USER, url.toString(), params);
        return true;
    }



    /**
     * Runs one request per instance, since an AsyncTask executes once. Results are kept in fields
     * so onPostExecute on the main thread can read them.
     */
    private class GetInfoAsyncTask extends AsyncTask<Map<String, String>, Boolean, Boolean> {

        private String url;
        private int id;
        /**
         * The default 2 equals POST_REQUEST.
         */
        private int type = 2;
        private String result;
        /**
         * Stays -1 unless the request throws IOException.
         */
        private int error = -1;
        /**
         * Stays 0 when no full response was read, which lets onPostExecute fall back to the
         * background result.
         */
        private int statusCode = 0;

        public GetInfoAsyncTask(int id, String url) {
            this.id = id;
            this.url = url;

        }

        public GetInfoAsyncTask(int id, String url, int type) {
            this.id = id;
            this.url = url;
            this.type = type;
        }

        /**
         * Builds the request, sends it with 5-second connect and read timeouts, and reads the
         * whole body into result. It returns false only on IOException.
         */
        @Override
        protected Boolean doInBackground(Map<String, String>... params) {
            HttpRequestBase request;

            if (type == GET_REQUEST) {
                request = new HttpGet(url);
            } else {
                request = new HttpPost(url);
            }

            Map<String, String> p = params[0];
            HttpParams httpParameters = new BasicHttpParams();


            final int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            final int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            request.addHeader("Accept", "*/*");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The outer token is read here, when the task runs, not when the task was created.
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("Authorization: Bearer", token);
            }


            try {
                // A POST carries the parameters as a url-encoded form body, while a GET appends
                // them to the URL query.
                if (type == POST_REQUEST) {
                    UrlEncodedFormEntity formEntity;
                    if (id == CMD_UPLOAD_SKU_FROM_DEVICE) {
                        formEntity = new UrlEncodedFormEntity(paramsToListRevert(p));
                    } else {
                        formEntity = new UrlEncodedFormEntity(paramsToList(p));
                    }
                    ((HttpPost) request).setEntity(formEntity);
                } else {
                    // Replaces the URI given to the HttpGet constructor with the URL plus the
                    // query string.
                    attachUriWithQuery(request, Uri.parse(url), p);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse httpResponse = httpClient.execute((HttpUriRequest) request);
                HttpEntity httpEntity = httpResponse.getEntity();
                Log.d(TAG, "server response status line: " + httpResponse.getStatusLine());

                InputStream inputStream;
                inputStream = httpEntity.getContent();
                // Each line is read and a "\n" is appended, so result always ends with a newline
                // when the body is not empty.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;


                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
                // This is set after the body has been read, so if reading throws, statusCode stays
                // 0.
                statusCode = httpResponse.getStatusLine().getStatusCode();
                Log.d(TAG, "server response received, length: " + result.length());
            } catch (IOException e) {
                Log.d(TAG, "IOException");
                e.printStackTrace();
                error = NETWORK_ERROR;
                return false;
            }

            return true;
        }

        /**
         * The HTTP status overrides the background result: 400 and above fails even though a body
         * was read, and 200 or 201 succeeds. Any other code, such as 204 or 302, keeps
         * doInBackground's result. For example, a 404 with a body calls onServerRequestError(id,
         * body).
         */
        @Override
        protected void onPostExecute(Boolean status) {
            if (statusCode >= 400) {
                status = false;
            }

            if (statusCode == 201 || statusCode == 200) { //here 201 - code when resource created
                status = true;
            }

            if (status) {
                for (Listener listener : mListeners) {
                    listener.onServerRequestDone(id, result);
                }
            } else {
                synchronized (mListeners) {
                    for (Listener listener : mListeners) {
                        // The error object is the response body when one was read; otherwise it is
                        // the int error code.
                        listener.onServerRequestError(id, result == null ? error : result);
                    }
                }
            }
        }


        /**
         * Swaps each map entry so that the map value becomes the field name and the map key
         * becomes the field value, matching how userUploadSkuOnServer stores its SKUs.
         */
        private List<BasicNameValuePair> paramsToListRevert(Map<String, String> params) {
            final ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                formList.add(new BasicNameValuePair(value, key));
            }
            return formList;
        }


        private List<BasicNameValuePair> paramsToList(Map<String, String> params) {
            final ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                formList.add(new BasicNameValuePair(key, value));
            }
            return formList;
        }

        /**
         * With null params, the URL is used as is. Otherwise each pair is appended url-encoded by
         * Uri.Builder. Any failure is only logged, and the request keeps the URI it was
         * constructed with.
         */
        private void attachUriWithQuery(HttpRequestBase request, Uri uri, Map<String, String> params) {
            try {
                if (params == null) {
                    // No params were given.
                    request.setURI(new URI(uri.toString()));
                } else {
                    Uri.Builder uriBuilder = uri.buildUpon();

                    // Loop through our params and append them to the Uri.
                    for (BasicNameValuePair param : paramsToList(params)) {
                        uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                    }
                    uri = uriBuilder.build();
                    request.setURI(new URI(uri.toString()));
                }
            } catch (URISyntaxException ex) {
                Log.e(TAG, "URI syntax was incorrect: " + uri.toString(), ex);
            } catch (Exception ex) {
                Log.e(TAG, "Error: " + ex.getMessage(), ex);
            }
        }
    }

    private void sendServerRequest(int id, String url, Map<String, String> params, int type) {
        GetInfoAsyncTask mGetInfoAsyncTask = new GetInfoAsyncTask(id, url, type);
        mGetInfoAsyncTask.execute(params);
    }

    /**
     * The type is not passed here, so the task keeps its POST default.
     */
    private void sendServerRequest(int id, String url, Map<String, String> params) {
        GetInfoAsyncTask mGetInfoAsyncTask = new GetInfoAsyncTask(id, url);
        mGetInfoAsyncTask.execute(params);
    }

    /**
     * Both callbacks run on the main thread from onPostExecute, and requestId is one of the CMD_
     * constants.
     */
    public interface Listener {
        void onServerRequestDone(int requestId, Object result);

        void onServerRequestError(int requestId, Object error);
    }

}
