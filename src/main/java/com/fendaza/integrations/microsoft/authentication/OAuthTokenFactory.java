/*
 * Builder that collects tenant, client credentials and refresh margin through chained setters.
 * authenticate then creates an OAuthToken and fetches its first token at once, so bad credentials
 * fail there rather than on first use.
 */
package com.fendaza.integrations.microsoft.authentication;

public class OAuthTokenFactory {
	
	private String tenantName;
	private String clientId;
	private String clientSecret;
	/**
	 * Stays 0 unless set, so tokens are refreshed only after expiry.
	 */
	private long refreshBeforeExpiryMs;
	
	
	public OAuthTokenFactory tenantName(String tenantName){
		this.tenantName = tenantName;
		return this;
	}
	
	public OAuthTokenFactory clientId(String clientId){
		this.clientId = clientId ;
		return this;
	}
	
	public OAuthTokenFactory clientSecret(String clientSecret){
		this.clientSecret = clientSecret ;
		return this;
	}
	
	public OAuthTokenFactory refreshBeforeExpiryMs(long refreshBeforeExpiryMs){
		this.refreshBeforeExpiryMs = refreshBeforeExpiryMs ;
		return this;
	}	
	
	public OAuthToken authenticate(){
		OAuthToken oAuthToken = new OAuthToken(tenantName,clientId,clientSecret,refreshBeforeExpiryMs); 
		oAuthToken.generateToken();
		return oAuthToken;
	}

}
