/*
 * Plain data holder for a calendar event, with adapters that turn its fields into Graph SDK types.
 * These give a Location carrying only the display name, an Attendee list built from each
 * EZEventPerson, and local date-time strings formatted in a chosen time zone. validate checks, per
 * operation name, that the fields that operation needs are non-null.
 */
package com.fendaza.integrations.microsoft.models;

import com.microsoft.graph.models.extensions.Attendee;
import com.microsoft.graph.models.extensions.Location;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class EZEvent {
	
	private String eventID;
	private long recordId;
	private String subject;
	private Date startDate;
	private Date endDate;
	private String timeZone;
	private String location;
	private String content;
	private String contentType;
	private EZEventPerson organizer;
	private List<EZEventPerson> attendees;
	private String eventUrl;
	
	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public String getEventID() {
		return eventID;
	}
	
	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
	
	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public EZEventPerson getOrganizer() {
		return organizer;
	}
	public void setOrganizer(EZEventPerson organizer) {
		this.organizer = organizer;
	}
	public List<EZEventPerson> getAttendees() {
		return attendees;
	}
	public void setAttendees(List<EZEventPerson> attendees) {
		this.attendees = attendees;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public Location getMSLocation(){		
		Location location = new Location();
		// this.location is needed because the local variable shadows the field; a null field gives
		// a Location whose displayName is null.
		location.displayName = this.location;
		return location;
	}
	
	/**
	 * Returns a new list in the same order as attendees, or an empty list when attendees is null,
	 * so callers never get null.
	 */
	public List<Attendee> getMSAttendees(){		
		List<Attendee> attendeeList = new ArrayList<Attendee>();
		
		if(attendees != null) {
			Iterator<EZEventPerson> iter = attendees.iterator();
			while(iter.hasNext()){
				attendeeList.add(iter.next().getAttendee());
			}			
			return attendeeList;
		}else {
			return attendeeList;
		}
		
	}

	public String getTimeZone() { 
		return this.timeZone; 
	}
	
	public void setTimeZone(String timeZone) { 
		this.timeZone = timeZone; 
	}
	
	/**
	 * The overloads without an argument use the event's own timeZone field instead of a passed
	 * one.
	 */
	public String getISOStartDate(String timeZone) { 
		return getISODate(startDate, timeZone); 
	}

	public String getISOStartDate() { 
		return getISODate(startDate, this.timeZone); 
	}

	
	public String getISOEndDate(String timeZone) { 
		return getISODate(endDate, timeZone); 
	}
	
	public String getISOEndDate() { 
		return getISODate(endDate, this.timeZone); 
	}
	
	/**
	 * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. A null
	 * timeZone leaves the JVM default zone in effect.
	 */
	private String getISODate(Date date, String timeZone) {		
		DateFormat dfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if (timeZone != null) {
			dfISO8601.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		
	    // The pattern has no offset, so the text is wall-clock time in the chosen zone: 14:00 UTC
	    // formatted with America/New_York in winter gives T09:00:00.
	    return dfISO8601.format(date);
	}
	
	/**
	 * The name is compared ignoring case; any other name, such as DELETE, passes with no checks,
	 * and a null name throws NullPointerException.
	 */
	public boolean validate(String method) {
		
		//if CREATE, the required fields are organizer, attendees, startDate, endDate, subject, content
		if (method.equalsIgnoreCase("CREATE")) {	
			// Only null is rejected: an empty attendee list, an empty subject or an end date
			// before the start still passes.
			if (organizer == null || attendees == null || startDate == null || endDate == null || subject == null || content == null) {
				return false;
			}
		}
		
		//if EDIT or CANCEL, the required field are organizer, eventid
		if (method.equalsIgnoreCase("EDIT") || method.equalsIgnoreCase("CANCEL")) {
			if (organizer == null || eventID == null) {
				return false;
			}
		}
		
		// Reached both for names with no rule and for names whose required fields are all present.
		return true;
	}
}
