/*
 * Checks EZEvent's per-method validation and its ISO date rendering in a time zone.
 */
package com.fendaza.integrations.microsoft.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class EZEventTest {

	@Test
	public void validateAsksEachMethodForItsRequiredFields() {
		EZEvent event = new EZEvent();
		event.setOrganizer(new EZEventPerson());
		event.setStartDate(new Date());
		event.setEndDate(new Date());
		event.setSubject("Planning");
		event.setContent("Agenda");
		// Create also needs an attendee list, even an empty one; method names match in any case.
		assertFalse(event.validate("CREATE"));
		event.setAttendees(new ArrayList<EZEventPerson>());
		assertTrue(event.validate("create"));

		// Edit and cancel need an event id; cancel also needs the organizer, and an unknown method
		// passes.
		assertFalse(event.validate("EDIT"));
		assertFalse(event.validate("cancel"));
		event.setEventID("event-1");
		assertTrue(event.validate("EDIT"));
		event.setOrganizer(null);
		assertFalse(event.validate("Cancel"));
		assertTrue(event.validate("OTHER"));
	}

	@Test
	public void isoDatesShowOneInstantInTheNamedZone() {
		EZEvent event = new EZEvent();
		// 2026-01-15T12:30:00Z
		event.setStartDate(new Date(1768480200000L));
		event.setTimeZone("Asia/Tokyo");

		// Tokyo is nine hours ahead of 12:30 UTC and New York five behind; the argument overrides
		// the event's own zone.
		assertEquals("2026-01-15T21:30:00", event.getISOStartDate());
		assertEquals("2026-01-15T07:30:00", event.getISOStartDate("America/New_York"));
	}
}
