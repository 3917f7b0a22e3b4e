/*
 * Holds the fixed strings and status code that OAuthToken uses to build its client-credentials
 * token request, and that MsGraphAuthenticationProvider uses to add the bearer Authorization
 * header.
 */
package com.fendaza.integrations.microsoft.authentication;

public final class AuthConstants {

	public static final int OK = 200;	
	public static final String POST = "POST";

	public static final String APPLICATION_JSON = "application/json";
	/**
	 * Used as a header name: the token request sets Accept to application/json.
	 */
	public static final String REQUEST_HEADER = "Accept";
	
	public static final String SCOPE_MS_GRAPH_DEFAULT = "https://graph.microsoft.com/.default";
	public static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
	public static final String RESOURCE_MS_GRAPH = "https://graph.microsoft.com/";
	/**
	 * The tenant name goes between this prefix and OAUTH2_TOKEN_URL_SUFFIX to form the token
	 * endpoint URL.
	 */
	public static final String OAUTH2_TOKEN_URL_PREFIX = "https://login.windows.net/";
	public static final String OAUTH2_TOKEN_URL_SUFFIX = "/oauth2/token";

	public static final String PARAMETER_SCOPE 			= "scope";
	public static final String PARAMETER_CLIENT_SECRET 	= "client_secret";
	public static final String PARAMETER_GRANT_TYPE 	= "grant_type";
	public static final String PARAMETER_CLIENT_ID 		= "client_id";
	public static final String PARAMETER_RESOURCE		= "resource";

	public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
	/**
	 * The trailing space lets the access token be appended directly.
	 */
	public static final String OAUTH_BEARER_PREFIX = "Bearer ";
}
