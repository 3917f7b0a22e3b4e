package com.fendaza.integrations.microsoft.services;

import com.fendaza.integrations.microsoft.authentication.MsGraphAuthenticationProvider;
import com.fendaza.integrations.microsoft.authentication.OAuthToken;
import com.fendaza.integrations.microsoft.interfaces.IEZEvent;
import com.fendaza.integrations.microsoft.models.EZEvent;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.extensions.DateTimeTimeZone;
import com.microsoft.graph.models.extensions.Event;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.ItemBody;
import com.microsoft.graph.models.generated.BodyType;
import com.microsoft.graph.requests.extensions.GraphServiceClient;

/**
 * Service responsible for the operations related to calendar
 * {@link com.microsoft.graph.models.extensions.Event Events}.
 * 
 */
public class EZEventService implements IEZEvent {

	/**
	 * Creates a new {@link com.microsoft.graph.models.extensions.Event Event}
	 * in the organizer's calendar with the given information.
	 *
	 * @param criteria
	 *            a {@link com.fendaza.integrations.microsoft.models.EZEvent EZEvent}
	 *            with the information for the new event.
	 * @param authToken
	 *            the OAuth token used to authenticate the request
	 * @return a string with the unique ID of the event
	 * @throws GraphServiceException
	 *             if the request fails.
	 */
	@Override
	public String create(EZEvent criteria, OAuthToken authToken) throws GraphServiceException, RuntimeException {
		// Validation runs before any client is built, so invalid criteria fail with a
		// RuntimeException and no request is sent.
		if (!criteria.validate("CREATE")) {
			throw new RuntimeException(
					"Required fields for Create: Organizer, Attendees, Start Date, End Date, Subject, Content");
		}
				
		MsGraphAuthenticationProvider authProvider = new MsGraphAuthenticationProvider(authToken);
		IGraphServiceClient graphClient = GraphServiceClient.builder().authenticationProvider(authProvider).buildClient();
		ItemBody itemBody = new ItemBody();
		itemBody.content = criteria.getContent();
		// Any content type other than "HTML" in any letter case, including null, is sent as plain
		// text.
		if ("HTML".equalsIgnoreCase(criteria.getContentType())) {
			itemBody.contentType = BodyType.HTML;
		} else {
			itemBody.contentType = BodyType.TEXT;
		}
		DateTimeTimeZone startDate = new DateTimeTimeZone();
		startDate.dateTime = criteria.getISOStartDate();
		// Start and end share the one time zone from the criteria, so the ISO date strings are
		// read in that zone.
		startDate.timeZone = criteria.getTimeZone();

		DateTimeTimeZone endDate = new DateTimeTimeZone();
		endDate.dateTime = criteria.getISOEndDate();
		endDate.timeZone = criteria.getTimeZone();
		
		Event msEvent = new Event();
		msEvent.attendees = criteria.getMSAttendees();
		msEvent.organizer = criteria.getOrganizer().getRecipient();
		msEvent.subject = criteria.getSubject();
		msEvent.location = criteria.getMSLocation();
		msEvent.body = itemBody;
		msEvent.start = startDate;
		msEvent.end = endDate;
		// Attendees are not asked to send a response to the invitation.
		msEvent.responseRequested = false;
		// The event is posted to the calendar of the user whose address is the organizer's, so the
		// token must grant access to that user's calendar.
		Event newEvent = graphClient.users().byId(criteria.getOrganizer().getEmailAddress()).events().buildRequest()
				.post(msEvent);
		return newEvent.id;
	}

	/**
	 * Updates an existing {@link com.microsoft.graph.models.extensions.Event
	 * Event} in the organizer's calendar with the given information. The other
	 * fields will not be changed.
	 *
	 * @param criteria
	 *            a {@link com.fendaza.integrations.microsoft.models.EZEvent
	 *            EZEvent} with the information for the event.
	 * @param authToken
	 *            the OAuth token used to authenticate the request
	 * @throws GraphServiceException
	 *             if the request fails.
	 */
	@Override
	public void edit(EZEvent criteria, OAuthToken authToken) throws GraphServiceException, RuntimeException {
		if (!criteria.validate("EDIT")) {
			throw new RuntimeException(
					"Required fields for Edit: Organizer, EventID");
		}
		MsGraphAuthenticationProvider authProvider = new MsGraphAuthenticationProvider(authToken);
		IGraphServiceClient graphClient = GraphServiceClient.builder().authenticationProvider(authProvider).buildClient();
		// Starts from an empty Event so that only the fields set below are included in the patch;
		// the rest of the stored event is left as it is.
		Event msEvent = new Event();
		msEvent.responseRequested = false;
		if (criteria.getSubject() != null) {
			msEvent.subject = criteria.getSubject();
		}
		// Start and end are checked separately, so either one can be moved alone; each takes the
		// criteria's time zone.
		if (criteria.getStartDate() != null) {
			DateTimeTimeZone startDate = new DateTimeTimeZone();
			startDate.dateTime = criteria.getISOStartDate();
			startDate.timeZone = criteria.getTimeZone();		
			msEvent.start = startDate;
		}
		if (criteria.getEndDate() != null) {
			DateTimeTimeZone endDate = new DateTimeTimeZone();
			endDate.dateTime = criteria.getISOEndDate();
			endDate.timeZone = criteria.getTimeZone();
			msEvent.end = endDate;
		}
		if (criteria.getLocation() != null) {
			msEvent.location = criteria.getMSLocation();
		}
		// An empty attendee list means "keep the current attendees", so an edit cannot clear them.
		// getMSAttendees must not return null here.
		if (!criteria.getMSAttendees().isEmpty()) {
			msEvent.attendees = criteria.getMSAttendees();
		}
		if (criteria.getContent() != null) {
			ItemBody itemBody = new ItemBody();
			itemBody.content = criteria.getContent();
			if ("HTML".equalsIgnoreCase(criteria.getContentType())) {
				itemBody.contentType = BodyType.HTML;
			} else {
				itemBody.contentType = BodyType.TEXT;
			}
			msEvent.body = itemBody;
		}
		graphClient.users().byId(criteria.getOrganizer().getEmailAddress()).events().byId(criteria.getEventID())
				.buildRequest().patch(msEvent);
	}

	/**
	 * Cancels an existing {@link com.microsoft.graph.models.extensions.Event
	 * Event} by deleting it from the organizer's calendar.
	 *
	 * @param criteria
	 *            a {@link com.fendaza.integrations.microsoft.models.EZEvent
	 *            EZEvent} with the information for the event.
	 * @param authToken
	 *            the OAuth token used to authenticate the request
	 * @throws GraphServiceException
	 *             if the request fails.
	 */
	@Override
	public void cancel(EZEvent criteria, OAuthToken authToken) throws GraphServiceException, RuntimeException {
		if (!criteria.validate("CANCEL")) {
			throw new RuntimeException(
					"Required fields for Cancel: Organizer, EventID");
		}
		MsGraphAuthenticationProvider authProvider = new MsGraphAuthenticationProvider(authToken);
		IGraphServiceClient graphClient = GraphServiceClient.builder().authenticationProvider(authProvider)
				.buildClient();
		
		// Deletes the event from the organizer's calendar. Nothing in this method sends a
		// cancellation message to the attendees.
		graphClient.users().byId(criteria.getOrganizer().getEmailAddress()).events().byId(criteria.getEventID())
				.buildRequest().delete();
	}

}
