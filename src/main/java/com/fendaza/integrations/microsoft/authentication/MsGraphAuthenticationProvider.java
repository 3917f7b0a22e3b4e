/*
 * Adapts an OAuthToken to the Graph SDK's IAuthenticationProvider by adding a bearer Authorization
 * header to a request that lacks one. Each header it adds asks getMsGraphToken for the token,
 * which renews it first if it is missing or near expiry.
 */
package com.fendaza.integrations.microsoft.authentication;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.options.HeaderOption;

import java.util.Iterator;

public final class MsGraphAuthenticationProvider implements IAuthenticationProvider {

	private OAuthToken oAuthToken;

	public MsGraphAuthenticationProvider(OAuthToken oAuthToken){
		this.oAuthToken = oAuthToken;
	}

	@Override
	public void authenticateRequest(IHttpRequest request) {
		// A null token fails every call, even for a request that already carries an Authorization
		// header.
		if (oAuthToken == null) {
			throw new ClientException("OAuthToken is Required", null);
		}
		boolean authorizationHeaderIsAlreadyPresent = false;
		Iterator<HeaderOption> headerOptionIterator = request.getHeaders().iterator();
		while (headerOptionIterator.hasNext()){
			HeaderOption headerOption = headerOptionIterator.next();
			// The name comparison is case-sensitive.
			if (headerOption.getName().equals(AuthConstants.AUTHORIZATION_HEADER_NAME)) {
				authorizationHeaderIsAlreadyPresent = true;
				break;
			}
		}
		if (!authorizationHeaderIsAlreadyPresent) {
			try {
				String accessToken = oAuthToken.getMsGraphToken();
				request.addHeader(AuthConstants.AUTHORIZATION_HEADER_NAME, AuthConstants.OAUTH_BEARER_PREFIX + accessToken);
			} catch (ClientException exception) {
				throw new ClientException("Unable to authenticate request, No active account found", exception);
			}
		}
	}
}
