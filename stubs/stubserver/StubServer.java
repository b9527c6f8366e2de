/*
 * Stub server: a small stand-in for the cloud service that the SDKs talk to, for tests and runs on
 * this machine. It listens on localhost only, keeps its state in memory and answers what the SDKs
 * send, under /api:
 *   POST /oauth2/token                                   a plain sign-in stand-in
 *   PUT, GET /apps/{app}/buckets/{bucket}/objects/{id}   stores and returns objects
 *   POST /apps/{app}/events                              validates and stores event records
 *   GET /apps/{app}/analytics/{ruleId}/data              counts the stored events of type {ruleId}
 * Point the SDKs at it with the system property brivelor.baseURL set to getBaseURL().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
	private static final long DAY = 86400000L;
	private static final String JSON = "application/json";

	private final HttpServer server;
	private final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> events = new HashMap<String, List<JSONObject>>();

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/api/", this);
		server.start();
	}

	/**
	 * Starts a server on a free port.
	 */
	public static StubServer start() throws IOException {
		return new StubServer();
	}

	public String getBaseURL() {
		return "http://localhost:" + server.getAddress().getPort() + "/api";
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (path.length == 2 && path[0].equals("oauth2") && path[1].equals("token")
					&& method.equals("POST")) {
				signIn(exchange, new JSONObject(body));
			} else if (path.length == 6 && path[0].equals("apps") && path[2].equals("buckets")
					&& path[4].equals("objects")) {
				object(exchange, method, path[1] + "/" + path[3] + "/" + path[5], path[5], body);
			} else if (path.length == 3 && path[0].equals("apps") && path[2].equals("events")
					&& method.equals("POST")) {
				events(exchange, path[1], new JSONArray(body));
			} else if (path.length == 5 && path[0].equals("apps") && path[2].equals("analytics")
					&& path[4].equals("data") && method.equals("GET")) {
				result(exchange, path[1], path[3], query(exchange.getRequestURI().getRawQuery()));
			} else {
				send(exchange, 404, JSON, "{\"errorCode\":\"NOT_FOUND\"}");
			}
		} catch (JSONException e) {
			send(exchange, 400, JSON, "{\"errorCode\":\"INVALID_JSON\"}");
		}
	}

	private void signIn(HttpExchange exchange, JSONObject credentials) throws IOException, JSONException {
		String username = credentials.optString("username");
		// Any non-empty password signs in here, and the id depends only on the username, whereas a
		// real sign-in service checks the password against a stored account.
		if (username.isEmpty() || credentials.optString("password").isEmpty()) {
			send(exchange, 400, JSON, "{\"errorCode\":\"INVALID_INPUT_DATA\"}");
			return;
		}
		JSONObject user = new JSONObject();
		user.put("id", UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString());
		user.put("access_token", UUID.randomUUID().toString());
		send(exchange, 200, JSON, user.toString());
	}

	private void object(HttpExchange exchange, String method, String key, String id, String body)
			throws IOException, JSONException {
		if (method.equals("PUT")) {
			JSONObject object = new JSONObject(body);
			object.put("_id", id);
			objects.put(key, object);
			send(exchange, 201, JSON, object.toString());
		} else if (objects.containsKey(key)) {
			send(exchange, 200, JSON, objects.get(key).toString());
		} else {
			send(exchange, 404, JSON, "{\"errorCode\":\"OBJECT_NOT_FOUND\"}");
		}
	}

	/**
	 * Stores all the records, or none when any lacks a non-empty string _type or a number
	 * _triggeredAt.
	 */
	private void events(HttpExchange exchange, String app, JSONArray records) throws IOException,
			JSONException {
		List<JSONObject> valid = new ArrayList<JSONObject>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			if (record == null || !(record.opt("_type") instanceof String)
					|| record.getString("_type").isEmpty()
					|| !(record.opt("_triggeredAt") instanceof Number)) {
				send(exchange, 400, "application/vnd.kii.EventValidationException+json",
						"{\"errorCode\":\"EVENT_VALIDATION_ERROR\",\"invalidEvent\":" + i + "}");
				return;
			}
			valid.add(record);
		}
		if (!events.containsKey(app)) {
			events.put(app, new ArrayList<JSONObject>());
		}
		events.get(app).addAll(valid);
		send(exchange, 200, JSON, "{}");
	}

	/**
	 * Counts per UTC day the app's events of the rule's type whose fields equal every filter, one
	 * series per value of the grouping key.
	 */
	private void result(HttpExchange exchange, String app, String ruleId, Map<String, String> params)
			throws IOException, JSONException {
		String group = params.get("group");
		Map<String, String> filters = new HashMap<String, String>();
		for (int i = 1; params.containsKey("filter" + i + ".name"); i++) {
			filters.put(params.get("filter" + i + ".name"), params.get("filter" + i + ".value"));
		}

		List<JSONObject> counted = new ArrayList<JSONObject>();
		long first = Long.MAX_VALUE;
		long last = Long.MIN_VALUE;
		List<JSONObject> stored = events.containsKey(app) ? events.get(app) : new ArrayList<JSONObject>();
		for (JSONObject event : stored) {
			boolean matches = ruleId.equals(event.getString("_type")) && (group == null || event.has(group));
			for (Map.Entry<String, String> filter : filters.entrySet()) {
				matches = matches && event.has(filter.getKey())
						&& String.valueOf(event.get(filter.getKey())).equals(filter.getValue());
			}
			if (matches) {
				counted.add(event);
				long day = Math.floorDiv(event.getLong("_triggeredAt"), DAY);
				first = Math.min(first, day);
				last = Math.max(last, day);
			}
		}

		if (params.containsKey("startDate") && params.containsKey("endDate")) {
			try {
				first = LocalDate.parse(params.get("startDate")).toEpochDay();
				last = LocalDate.parse(params.get("endDate")).toEpochDay();
			} catch (DateTimeParseException e) {
				send(exchange, 400, JSON, "{\"errorCode\":\"INVALID_DATE\"}");
				return;
			}
			if (first > last) {
				send(exchange, 400, JSON, "{\"errorCode\":\"INVALID_DATE_RANGE\"}");
				return;
			}
		}

		Map<String, long[]> series = new TreeMap<String, long[]>();
		if (group == null && first <= last) {
			series.put(ruleId, new long[(int) (last - first + 1)]);
		}
		for (JSONObject event : counted) {
			long day = Math.floorDiv(event.getLong("_triggeredAt"), DAY);
			if (day < first || day > last) {
				continue;
			}
			String name = group == null ? ruleId : String.valueOf(event.get(group));
			if (!series.containsKey(name)) {
				series.put(name, new long[(int) (last - first + 1)]);
			}
			series.get(name)[(int) (day - first)]++;
		}

		JSONArray snapshots = new JSONArray();
		for (Map.Entry<String, long[]> entry : series.entrySet()) {
			JSONArray data = new JSONArray();
			for (long count : entry.getValue()) {
				data.put(count);
			}
			JSONObject snapshot = new JSONObject();
			snapshot.put("name", entry.getKey());
			snapshot.put("pointStart", first * DAY);
			snapshot.put("pointInterval", DAY);
			snapshot.put("data", data);
			snapshots.put(snapshot);
		}
		send(exchange, 200, JSON, new JSONObject().put("snapshots", snapshots).toString());
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
