/*
 * Starts the stand-ins for the sign-in token endpoint and Microsoft Graph on this machine. They
 * serve HTTPS on 127.0.0.1 with the certificate in stubs/stubs.p12 (made for login.windows.net and
 * graph.microsoft.com), behind a CONNECT proxy on 127.0.0.1. A client reaches them, unchanged, with
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<the proxy's port>
 * -Djavax.net.ssl.trustStore=stubs/stubs.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
package com.fendaza.integrations.microsoft.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The HTTPS server that holds both stand-ins, and the CONNECT proxy in front of it.
 */
public class StubServer {

	public static final String KEYSTORE = "stubs/stubs.p12";
	public static final String KEYSTORE_PASSWORD = "changeit";

	private TokenEndpointStub tokenEndpoint;
	private GraphCalendarStub graphCalendar;
	private ServerSocket proxy;

	/**
	 * Starts both stand-ins and the proxy, on the given port (0 for any free one).
	 */
	public StubServer(int proxyPort, String tenantName, String clientId, String clientSecret) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);

		tokenEndpoint = new TokenEndpointStub(tenantName, clientId, clientSecret);
		graphCalendar = new GraphCalendarStub(tokenEndpoint);
		final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		https.createContext("/", tokenEndpoint);
		https.createContext("/v1.0/", graphCalendar);
		https.start();

		proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					tunnel(proxy.accept(), https.getAddress());
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	public TokenEndpointStub getTokenEndpoint() {
		return tokenEndpoint;
	}

	public GraphCalendarStub getGraphCalendar() {
		return graphCalendar;
	}

	/**
	 * Reads the client's CONNECT request, whatever host it names, answers that the connection is
	 * established and pipes the bytes both ways to the HTTPS server.
	 */
	private static void tunnel(Socket client, InetSocketAddress target) throws IOException {
		InputStream fromClient = client.getInputStream();
		int ends = 0;
		while (ends < 4) {
			int b = fromClient.read();
			if (b < 0) {
				client.close();
				return;
			}
			ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
		}
		Socket server = new Socket(target.getAddress(), target.getPort());
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		pipe(fromClient, server.getOutputStream(), server, client);
		pipe(server.getInputStream(), client.getOutputStream(), server, client);
	}

	private static void pipe(InputStream in, OutputStream out, Socket server, Socket client) {
		Thread thread = new Thread(() -> {
			try {
				IOUtils.copy(in, out);
			} catch (IOException e) {
				// the other side closed
			} finally {
				IOUtils.closeQuietly(server, client);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Sends the status and body, and prints the request's line: method, path, status and the
	 * stored event after the change, if any.
	 */
	static void reply(HttpExchange exchange, int status, JSONObject body, JSONObject storedEvent) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status
				+ (storedEvent != null ? " " + storedEvent : ""));
		byte[] bytes = body != null ? body.toString().getBytes("UTF-8") : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Arguments: proxy port, tenant, client id, client secret.
	 */
	public static void main(String[] args) throws Exception {
		StubServer stubs = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
				args.length > 1 ? args[1] : "example-tenant", args.length > 2 ? args[2] : "example-client",
				args.length > 3 ? args[3] : "example-secret");
		System.out.println("Token endpoint and Graph stand-ins: HTTPS proxy on 127.0.0.1:" + stubs.getProxyPort());
		Thread.currentThread().join();
	}
}
