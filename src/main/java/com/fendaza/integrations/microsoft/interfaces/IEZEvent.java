/*
 * Contract for creating, editing and cancelling an EZEvent with a given OAuthToken; create returns
 * a String and the other two return nothing.
 */
package com.fendaza.integrations.microsoft.interfaces;

import com.fendaza.integrations.microsoft.authentication.OAuthToken;
import com.fendaza.integrations.microsoft.models.EZEvent;

public interface IEZEvent {
	public String create (EZEvent event, OAuthToken authToken);
	public void edit (EZEvent event, OAuthToken authToken);
	public void cancel (EZEvent event, OAuthToken authToken);
}
