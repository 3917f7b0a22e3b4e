/*
 * Checks that the authentication provider adds a bearer Authorization header from the token,
 * leaves a caller's own header in place, and throws ClientException for a null token. Each test
 * builds a real Graph events request with the provider and inspects its headers after
 * authenticateRequest.
 */
package com.fendaza.integrations.microsoft.authentication;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fendaza.integrations.microsoft.StandIns;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.options.HeaderOption;
import com.microsoft.graph.requests.extensions.GraphServiceClient;

public class MsGraphAuthenticationProviderTest {

	/**
	 * Headers passed here become request options, which is how a test seeds a caller's own
	 * Authorization header.
	 */
	private static IHttpRequest request(MsGraphAuthenticationProvider provider, HeaderOption... headers) {
		return GraphServiceClient.builder().authenticationProvider(provider).buildClient().users()
				.byId("organizer@example.com").events().buildRequest(headers);
	}

	/**
	 * Collects every Authorization value, so a second header would show up as a second list entry.
	 */
	private static List<String> authorizations(IHttpRequest request) {
		List<String> values = new ArrayList<String>();
		for (HeaderOption header : request.getHeaders()) {
			if (header.getName().equals("Authorization")) {
				values.add(header.getValue().toString());
			}
		}
		return values;
	}

	@Test
	public void signsARequestWithTheBearerToken() throws Exception {
		OAuthToken token = StandIns.factory().authenticate();
		MsGraphAuthenticationProvider provider = new MsGraphAuthenticationProvider(token);
		IHttpRequest request = request(provider);

		provider.authenticateRequest(request);

		// Exactly one header, carrying the token's current string.
		assertEquals("[Bearer " + token.getMsGraphToken() + "]", authorizations(request).toString());
	}

	@Test
	public void keepsTheCallersOwnAuthorizationHeader() throws Exception {
		MsGraphAuthenticationProvider provider = new MsGraphAuthenticationProvider(StandIns.factory().authenticate());
		IHttpRequest request = request(provider, new HeaderOption("Authorization", "Bearer callers-own"));

		provider.authenticateRequest(request);

		// The provider adds nothing when the request already has one.
		assertEquals("[Bearer callers-own]", authorizations(request).toString());
	}

	@Test(expected = ClientException.class)
	public void aNullTokenThrows() {
		MsGraphAuthenticationProvider provider = new MsGraphAuthenticationProvider(null);
		provider.authenticateRequest(request(provider));
	}
}
