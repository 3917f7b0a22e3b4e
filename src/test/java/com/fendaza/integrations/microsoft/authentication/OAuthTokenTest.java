/*
 * Checks when OAuthToken reuses its bearer string and when it fetches a new one, against tokens
 * the stub endpoint issues for one hour.
 */
package com.fendaza.integrations.microsoft.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fendaza.integrations.microsoft.StandIns;

public class OAuthTokenTest {

	@Test
	public void authenticateFetchesATokenThatIsKeptWhileFarFromExpiry() throws Exception {
		// A one-minute margin on a one-hour token leaves the first string in use.
		OAuthToken token = StandIns.factory().refreshBeforeExpiryMs(60 * 1000L).authenticate();
		String first = token.getMsGraphToken();

		assertTrue(StandIns.get().getTokenEndpoint().isValid(first));
		assertEquals(first, token.getMsGraphToken());
	}

	@Test
	public void aTokenWithinTheRefreshMarginIsFetchedAgain() throws Exception {
		// A two-hour margin exceeds the one-hour lifetime, so every read refetches.
		OAuthToken token = StandIns.factory().refreshBeforeExpiryMs(2 * 60 * 60 * 1000L).authenticate();

		assertNotEquals(token.getMsGraphToken(), token.getMsGraphToken());
	}

	@Test(expected = RuntimeException.class)
	public void aWrongClientSecretFailsAtAuthenticate() throws Exception {
		StandIns.factory().clientSecret("wrong").authenticate();
	}
}
