package com.fendaza.integrations.microsoft;

import com.fendaza.integrations.microsoft.authentication.OAuthTokenFactory;
import com.fendaza.integrations.microsoft.stubs.StubServer;

/**
 * Starts the stand-ins once for all tests and points the JVM's HTTPS proxy at them; surefire sets
 * the proxy host and the trust store.
 */
public final class StandIns {

	public static final String TENANT = "test-tenant";
	public static final String CLIENT_ID = "test-client";
	public static final String CLIENT_SECRET = "test-secret";

	private static StubServer server;

	public static synchronized StubServer get() throws Exception {
		if (server == null) {
			server = new StubServer(0, TENANT, CLIENT_ID, CLIENT_SECRET);
			System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
		}
		return server;
	}

	/**
	 * A factory for the stand-ins' tenant and client, as a caller sets one up.
	 */
	public static OAuthTokenFactory factory() throws Exception {
		get();
		return new OAuthTokenFactory().tenantName(TENANT).clientId(CLIENT_ID).clientSecret(CLIENT_SECRET);
	}
}
