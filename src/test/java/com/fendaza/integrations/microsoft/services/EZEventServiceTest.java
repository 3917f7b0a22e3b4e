/*
 * Runs EZEventService's create, edit and cancel against the local stub server and reads the stored
 * JSON back from its in-memory calendars. One token, fetched once for the class, serves every
 * test. Because the server and its calendars live for the whole run, tests that inspect a calendar
 * mostly book under an organizer of their own, so their stored events don't mix.
 */
package com.fendaza.integrations.microsoft.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fendaza.integrations.microsoft.StandIns;
import com.fendaza.integrations.microsoft.authentication.OAuthToken;
import com.fendaza.integrations.microsoft.models.EZEvent;
import com.fendaza.integrations.microsoft.models.EZEventPerson;
import com.microsoft.graph.http.GraphServiceException;

public class EZEventServiceTest {

	// 2026-01-15T12:30:00Z, an hour long
	private static final long START_MS = 1768480200000L;
	private static final long HOUR_MS = 3600000L;

	private static OAuthToken token;
	private final EZEventService service = new EZEventService();

	@BeforeClass
	public static void authenticate() throws Exception {
		// A one-minute refresh margin keeps the same bearer string through the class's run.
		token = StandIns.factory().refreshBeforeExpiryMs(60 * 1000L).authenticate();
	}

	private static EZEventPerson person(String emailAddress) {
		EZEventPerson person = new EZEventPerson();
		person.setEmailAddress(emailAddress);
		return person;
	}

	/**
	 * A complete, valid event; callers pick the organizer to choose which calendar it lands in,
	 * and the content type to test its mapping.
	 */
	private static EZEvent newEvent(String organizer, String contentType) {
		EZEvent event = new EZEvent();
		event.setOrganizer(person(organizer));
		event.setAttendees(Arrays.asList(person("alice@example.com"), person("bob@example.com")));
		event.setSubject("Planning");
		event.setContent("<p>Agenda</p>");
		event.setContentType(contentType);
		event.setTimeZone("Europe/Berlin");
		event.setStartDate(new Date(START_MS));
		event.setEndDate(new Date(START_MS + HOUR_MS));
		event.setLocation("Room 1");
		return event;
	}

	/**
	 * The stub's events for that organizer, keyed by the id create returned.
	 */
	private static Map<String, JSONObject> calendar(String organizer) throws Exception {
		return StandIns.get().getGraphCalendar().getCalendar(organizer);
	}

	@Test
	public void createBooksTheEventInTheOrganizersCalendar() throws Exception {
		// Mixed-case "Html" is stored as "html".
		String id = service.create(newEvent("create@example.com", "Html"), token);

		JSONObject stored = calendar("create@example.com").get(id);
		assertEquals("Planning", stored.getString("subject"));
		assertEquals("html", stored.getJSONObject("body").getString("contentType"));
		assertEquals("<p>Agenda</p>", stored.getJSONObject("body").getString("content"));
		// 12:30 UTC is sent as 13:30 Berlin local time with the zone name, Berlin being an hour
		// ahead in January.
		assertEquals("{\"dateTime\":\"2026-01-15T13:30:00\",\"timeZone\":\"Europe/Berlin\"}", stored.getString("start"));
		assertEquals("{\"dateTime\":\"2026-01-15T14:30:00\",\"timeZone\":\"Europe/Berlin\"}", stored.getString("end"));
		assertEquals("Room 1", stored.getJSONObject("location").getString("displayName"));
		assertEquals("create@example.com",
				stored.getJSONObject("organizer").getJSONObject("emailAddress").getString("address"));
		// Attendees keep their order: index 1 is the second one given.
		assertEquals("bob@example.com",
				stored.getJSONArray("attendees").getJSONObject(1).getJSONObject("emailAddress").getString("address"));
		// Create asks attendees for no responses.
		assertFalse(stored.getBoolean("responseRequested"));
	}

	@Test
	public void createSendsAnyOtherContentTypeAsText() throws Exception {
		// Any content type other than html is sent as text.
		String id = service.create(newEvent("text@example.com", "markdown"), token);

		assertEquals("text", calendar("text@example.com").get(id).getJSONObject("body").getString("contentType"));
	}

	@Test
	public void createWithoutARequiredFieldSendsNothing() throws Exception {
		EZEvent event = newEvent("invalid@example.com", "html");
		event.setSubject(null);
		try {
			service.create(event, token);
			fail("created without a subject");
		} catch (RuntimeException expected) {
			// Validation fails before any request, so nothing is stored.
			assertTrue(calendar("invalid@example.com").isEmpty());
		}
	}

	@Test
	public void editChangesOnlyTheGivenFields() throws Exception {
		EZEvent event = newEvent("edit@example.com", "html");
		String id = service.create(event, token);
		EZEvent change = new EZEvent();
		change.setOrganizer(event.getOrganizer());
		change.setEventID(id);
		change.setTimeZone("Europe/Berlin");
		change.setLocation("Room 2");
		change.setEndDate(new Date(START_MS + 2 * HOUR_MS));
		// An empty attendee list counts as not given: the stored two stay.
		change.setAttendees(new ArrayList<EZEventPerson>());

		service.edit(change, token);
		JSONObject stored = calendar("edit@example.com").get(id);
		assertEquals("Room 2", stored.getJSONObject("location").getString("displayName"));
		// The end moves to 12:30 UTC plus two hours, 15:30 Berlin, while the start stays 13:30.
		assertEquals("2026-01-15T15:30:00", stored.getJSONObject("end").getString("dateTime"));
		assertEquals("2026-01-15T13:30:00", stored.getJSONObject("start").getString("dateTime"));
		assertEquals("Planning", stored.getString("subject"));
		assertEquals("<p>Agenda</p>", stored.getJSONObject("body").getString("content"));
		assertEquals(2, stored.getJSONArray("attendees").size());

		// The same change object, now with a subject, patches again.
		change.setSubject("Planning, moved");
		service.edit(change, token);
		assertEquals("Planning, moved", calendar("edit@example.com").get(id).getString("subject"));
	}

	/**
	 * The stub answers 404 for an id it doesn't hold, which surfaces as GraphServiceException.
	 */
	@Test(expected = GraphServiceException.class)
	public void editOfAnUnknownEventFails() throws Exception {
		EZEvent change = new EZEvent();
		change.setOrganizer(person("edit@example.com"));
		change.setEventID("no-such-event");
		change.setLocation("Room 3");
		service.edit(change, token);
	}

	@Test
	public void cancelRemovesTheEventFromTheOrganizersCalendar() throws Exception {
		EZEvent event = newEvent("cancel@example.com", "html");
		// The returned id goes back into the event so cancel can address it.
		event.setEventID(service.create(event, token));

		service.cancel(event, token);
		assertFalse(calendar("cancel@example.com").containsKey(event.getEventID()));
	}

	@Test(expected = RuntimeException.class)
	public void cancelWithoutAnEventIdThrows() {
		// Cancel's validation requires an event id, so a freshly built event is rejected.
		service.cancel(newEvent("cancel@example.com", "html"), token);
	}
}
