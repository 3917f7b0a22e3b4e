/*
 * Obtains a Microsoft Graph access token with the OAuth2 client-credentials grant and caches it
 * with its expiry time. getMsGraphToken calls generateToken. That method posts a form-encoded
 * request to the tenant's token endpoint only when no token is cached or the current time is
 * within refreshBeforeExpiryMs of expiry. Otherwise it returns the cached value.
 */
package com.fendaza.integrations.microsoft.authentication;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class OAuthToken {

	private String msGraphToken;
	private String tenantName;
	private String clientId;
	private String clientSecret;
	/**
	 * Refresh margin in milliseconds; a refresh happens once the current time reaches expiryTime
	 * minus this value.
	 */
	private long refreshBeforeExpiryMs;
	
	/**
	 * Epoch milliseconds; zero until the first successful response.
	 */
	private long expiryTime;
	
	public OAuthToken(String tenantName, String clientId, String clientSecret, long refreshBeforeExpiryMs) {
		this.tenantName = tenantName;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.refreshBeforeExpiryMs = refreshBeforeExpiryMs;
	}
	
	private String refreshAccessToken()  {		
		try {
			URL url = new URL(AuthConstants.OAUTH2_TOKEN_URL_PREFIX + tenantName + AuthConstants.OAUTH2_TOKEN_URL_SUFFIX);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setRequestMethod(AuthConstants.POST);
			con.setRequestProperty(AuthConstants.REQUEST_HEADER, AuthConstants.APPLICATION_JSON);
			
			StringBuilder params = new StringBuilder();
			add(params, AuthConstants.PARAMETER_RESOURCE, AuthConstants.RESOURCE_MS_GRAPH);
			add(params, AuthConstants.PARAMETER_CLIENT_ID, clientId);
			add(params, AuthConstants.PARAMETER_GRANT_TYPE, AuthConstants.GRANT_TYPE_CLIENT_CREDENTIALS);
			add(params, AuthConstants.PARAMETER_CLIENT_SECRET, clientSecret);
			add(params, AuthConstants.PARAMETER_SCOPE, AuthConstants.SCOPE_MS_GRAPH_DEFAULT);
			
			// Must be set before getOutputStream so the encoded parameters go out as the POST
			// body.
			con.setDoOutput(true);
			try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
				wr.writeBytes(params.toString());
			}
			
			int resp = con.getResponseCode();
			String output;
			// For a status of 400 or more, getInputStream throws IOException, so the status check
			// below only sees codes HttpURLConnection treats as readable.
			try (InputStream responseStream = con.getInputStream()) {
				output = IOUtils.toString(responseStream, "UTF-8");
			}
				
			// A readable status other than 200, such as 201, is also rejected, with the body in
			// the message.
			if (resp != AuthConstants.OK) {
				throw new RuntimeException("Response code=" + resp + ", output=" + output);
			}
				
			JSONObject responseJson = JSONObject.fromObject(output);
			
				
			// expires_on is taken as epoch seconds; for example 1700000000 becomes an expiryTime
			// of 1700000000000.
			long expiresOn = responseJson.getLong("expires_on");
			setExpiryTime(expiresOn * 1000L);
			
			return responseJson.getString("access_token");
				
		} catch (IOException e) {
			// Clearing both forces the next generateToken call to request again. A non-200 status
			// or JSON failure is not an IOException and leaves the previous token and expiry in
			// place.
			setExpiryTime(0L);
			msGraphToken = null;
			throw new RuntimeException(e);
		}	
	}
	
	/**
	 * Builds the form body: pairs are separated by '&' and each value is URL-encoded as UTF-8,
	 * e.g. the scope becomes https%3A%2F%2Fgraph.microsoft.com%2F.default.
	 */
	private static void add(StringBuilder params, String name, String value) {
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(name);
		params.append("=");		
		try {
			params.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getClientSecret() {
		return clientSecret;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public long getRefreshBeforeExpiryMs() {
		return refreshBeforeExpiryMs;
	}
	public void setRefreshBeforeExpiryMs(long refreshBeforeExpiryMs) {
		this.refreshBeforeExpiryMs = refreshBeforeExpiryMs;
	}

	public void generateToken () {
		long currentTime = System.currentTimeMillis();
		// With expiryTime 1,000,000 and refreshBeforeExpiryMs 60,000, any call at or after 940,000
		// fetches a new token. A margin of 0 refreshes only once expired.
		if (msGraphToken == null || currentTime >= expiryTime - refreshBeforeExpiryMs) {
			msGraphToken = refreshAccessToken();			
		}
	}
	
	public String getMsGraphToken() {
		generateToken();
		return msGraphToken;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	
	
}
