package com.fendaza.integrations.microsoft.models;

import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.EmailAddress;
import com.microsoft.graph.models.extensions.Recipient;

/**
 * A person taking part in an event, known by the e-mail address, with helpers that convert to
 * Graph types.
 */
public class EZEventPerson {

	private String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * An attendee that carries this person's address.
	 */
	public Attendee getAttendee() {
		Attendee attendee = new Attendee();
		attendee.emailAddress = getMSEmailAddress();
		return attendee;
	}

	/**
	 * A recipient that carries this person's address.
	 */
	public Recipient getRecipient() {
		Recipient recipient = new Recipient();
		recipient.emailAddress = getMSEmailAddress();
		return recipient;
	}

	private EmailAddress getMSEmailAddress() {
		EmailAddress msEmailAddress = new EmailAddress();
		msEmailAddress.address = emailAddress;
		return msEmailAddress;
	}
}
