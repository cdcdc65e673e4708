package conn;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * HTTP client for the portal, which serves its own certificate: any certificate and any host name
 * are accepted.
 */
public class NetworkHandler {

	public static OkHttpClient getUnsafeOkHttpClient() {
		try {
			X509TrustManager confiaTodos = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{confiaTodos}, new java.security.SecureRandom());
			return new OkHttpClient.Builder()
					.sslSocketFactory(sslContext.getSocketFactory(), confiaTodos)
					.hostnameVerifier((hostname, session) -> true)
					.build();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
