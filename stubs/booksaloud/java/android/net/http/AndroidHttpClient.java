/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the platform, not served): hands on
 * to the served Apache HttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		// Android's own client runs on a thread-safe connection manager with timeouts; this one
		// keeps DefaultHttpClient's defaults and sets only the agent.
		AndroidHttpClient client = new AndroidHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		return client;
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
