package conn;

import okhttp3.OkHttpClient;

/**
 * HTTP client for the portal: OkHttp's own, which checks the portal's certificate and host name
 * against the authorities that the system trusts.
 */
public class NetworkHandler {

	public static OkHttpClient getOkHttpClient() {
		return new OkHttpClient();
	}
}
