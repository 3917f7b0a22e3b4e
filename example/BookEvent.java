/*
 * Command-line run that signs in by client credentials, books a one-hour event at the next full
 * UTC hour, moves it, then cancels it. Create's returned id is written back into the event. Edit
 * and cancel then address it through a separate change object holding only the organizer, id and
 * altered fields, all under one token.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fendaza.integrations.microsoft.authentication.OAuthToken;
import com.fendaza.integrations.microsoft.authentication.OAuthTokenFactory;
import com.fendaza.integrations.microsoft.models.EZEvent;
import com.fendaza.integrations.microsoft.models.EZEventPerson;
import com.fendaza.integrations.microsoft.services.EZEventService;

/**
 * Books an event for the next hour in the organizer's calendar, moves it and cancels it.
 * Arguments: tenant, client id, client secret, organizer's address, subject, attendees' addresses.
 */
public class BookEvent {

	private static final long HOUR_MS = 60 * 60 * 1000L;

	public static void main(String[] args) {
		if (args.length < 6) {
			System.err.println("usage: BookEvent tenant clientId clientSecret organizer subject attendee...");
			System.exit(2);
		}
		// The token is fetched again once it is within five minutes of expiry.
		OAuthToken token = new OAuthTokenFactory().tenantName(args[0]).clientId(args[1]).clientSecret(args[2])
				.refreshBeforeExpiryMs(5 * 60 * 1000L).authenticate();
		EZEventService service = new EZEventService();

		List<EZEventPerson> attendees = new ArrayList<EZEventPerson>();
		for (int i = 5; i < args.length; i++) {
			attendees.add(person(args[i]));
		}
		// Whole hours since the epoch, plus one, scaled back: at 5,400,000 ms (1.5 h) this gives 2
		// × 3,600,000 = 7,200,000, the next full hour.
		Date start = new Date((System.currentTimeMillis() / HOUR_MS + 1) * HOUR_MS);
		EZEvent event = new EZEvent();
		event.setOrganizer(person(args[3]));
		event.setAttendees(attendees);
		event.setSubject(args[4]);
		event.setContent("<p>" + args[4] + "</p>");
		event.setContentType("html");
		event.setTimeZone("UTC");
		event.setStartDate(start);
		event.setEndDate(new Date(start.getTime() + HOUR_MS));
		event.setLocation("Room 1");
		event.setEventID(service.create(event, token));
		System.out.println("Created event " + event.getEventID() + " from " + event.getISOStartDate() + " UTC");

		EZEvent change = new EZEvent();
		change.setOrganizer(event.getOrganizer());
		change.setEventID(event.getEventID());
		change.setTimeZone("UTC");
		change.setLocation("Room 2");
		// Only the end moves, two hours past the unchanged start, so the event grows to two hours.
		change.setEndDate(new Date(start.getTime() + 2 * HOUR_MS));
		service.edit(change, token);
		System.out.println("Moved it to " + change.getLocation() + ", ending at " + change.getISOEndDate() + " UTC");

		// Cancel needs just the organizer and id, which the change object already holds.
		service.cancel(change, token);
		System.out.println("Cancelled it");
	}

	private static EZEventPerson person(String emailAddress) {
		EZEventPerson person = new EZEventPerson();
		person.setEmailAddress(emailAddress);
		return person;
	}
}
