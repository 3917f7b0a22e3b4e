/*
 * Stand-in for the sign-in service's token endpoint (POST /{tenant}/oauth2/token), for runs and
 * tests on a machine that cannot reach the real one. It knows one tenant and one client, and
 * issues random bearer tokens by client credentials.
 */
package com.fendaza.integrations.microsoft.stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers token requests for the tenant and client it was started with, and remembers each token
 * it issued with its expiry.
 */
public class TokenEndpointStub implements HttpHandler {

	/** The lifetime of an issued token, in seconds. */
	private static final long LIFETIME_SECONDS = 3600;

	private String tenantName;
	private String clientId;
	private String clientSecret;
	private Map<String, Long> issuedTokens = new ConcurrentHashMap<String, Long>();

	public TokenEndpointStub(String tenantName, String clientId, String clientSecret) {
		this.tenantName = tenantName;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/**
	 * Whether this endpoint issued the token and it has not expired.
	 */
	public boolean isValid(String token) {
		Long expiryMs = issuedTokens.get(token);
		return expiryMs != null && System.currentTimeMillis() < expiryMs;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : IOUtils.toString(exchange.getRequestBody(), "UTF-8").split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		JSONObject reply = new JSONObject();
		int status;
		if (!"POST".equals(exchange.getRequestMethod())
				|| !exchange.getRequestURI().getPath().equals("/" + tenantName + "/oauth2/token")) {
			status = 400;
			reply.put("error", "invalid_request");
			reply.put("error_description", "Unknown tenant or endpoint.");
		} else if (!"client_credentials".equals(form.get("grant_type"))) {
			status = 400;
			reply.put("error", "unsupported_grant_type");
			reply.put("error_description", "Only client_credentials is supported.");
		} else if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
			status = 401;
			reply.put("error", "invalid_client");
			reply.put("error_description", "Invalid client id or client secret.");
		} else {
			status = 200;
			String token = UUID.randomUUID().toString();
			long expiresOn = System.currentTimeMillis() / 1000L + LIFETIME_SECONDS;
			issuedTokens.put(token, expiresOn * 1000L);
			reply.put("token_type", "Bearer");
			reply.put("access_token", token);
			reply.put("expires_on", String.valueOf(expiresOn));
		}
		StubServer.reply(exchange, status, reply, null);
	}
}
