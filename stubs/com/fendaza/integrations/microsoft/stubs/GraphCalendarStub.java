/*
 * Stand-in for Microsoft Graph's calendar, for runs and tests on a machine that cannot reach the
 * real one. It keeps each user's events in memory and serves only the calls that the library
 * makes: POST /v1.0/users/{user}/events, and PATCH and DELETE of /v1.0/users/{user}/events/{id}.
 */
package com.fendaza.integrations.microsoft.stubs;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stores, patches and removes events in the users' calendars, for requests that carry a bearer
 * token that the token endpoint issued.
 */
public class GraphCalendarStub implements HttpHandler {

	private TokenEndpointStub tokenEndpoint;
	private Map<String, Map<String, JSONObject>> calendars = new ConcurrentHashMap<String, Map<String, JSONObject>>();

	public GraphCalendarStub(TokenEndpointStub tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	/**
	 * The events in the user's calendar, by id.
	 */
	public Map<String, JSONObject> getCalendar(String user) {
		return calendars.computeIfAbsent(user, key -> new ConcurrentHashMap<String, JSONObject>());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		// "", "v1.0", "users", user, "events" and the event's id, if any
		String[] path = exchange.getRequestURI().getPath().split("/");
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
		JSONObject event = null;
		int status;
		if (authorization == null || !authorization.startsWith("Bearer ")
				|| !tokenEndpoint.isValid(authorization.substring("Bearer ".length()))) {
			status = 401;
		} else if (path.length < 5 || path.length > 6 || !"users".equals(path[2]) || !"events".equals(path[4])) {
			status = 400;
		} else if (path.length == 5 && "POST".equals(method)) {
			status = 201;
			event = JSONObject.fromObject(body);
			event.put("id", UUID.randomUUID().toString());
			getCalendar(path[3]).put(event.getString("id"), event);
		} else if (path.length == 6 && ("PATCH".equals(method) || "DELETE".equals(method))) {
			event = getCalendar(path[3]).get(path[5]);
			if (event == null) {
				status = 404;
			} else if ("PATCH".equals(method)) {
				status = 200;
				event.putAll(JSONObject.fromObject(body));
			} else {
				status = 204;
				getCalendar(path[3]).remove(path[5]);
				event = null;
			}
		} else {
			status = 405;
		}
		StubServer.reply(exchange, status, event != null ? event : error(status), event);
	}

	/**
	 * A Graph-style error body for the status, or null for a success without a body.
	 */
	private static JSONObject error(int status) {
		String code;
		String message;
		switch (status) {
		case 204:
			return null;
		case 401:
			code = "InvalidAuthenticationToken";
			message = "Access token is empty or not valid.";
			break;
		case 404:
			code = "ErrorItemNotFound";
			message = "The specified object was not found in the store.";
			break;
		default:
			code = "BadRequest";
			message = "Unsupported request.";
		}
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("message", message);
		JSONObject reply = new JSONObject();
		reply.put("error", error);
		return reply;
	}
}
