/*
 * Keeps the signed-in user in one static field. logIn posts the username and password as JSON to
 * the token endpoint through KiiCloudEngine, which throws for any status outside 2xx. Only after a
 * success does it replace the current user with the answered ID and access token. getCurrentUser
 * reads that field for setAuthBearer and for VariationSamplerByKiiUser.
 */
package com.brivelor.cloud.storage;

import com.brivelor.cloud.analytics.impl.ApiResponse;
import com.brivelor.cloud.analytics.impl.Utils;
import com.brivelor.cloud.storage.engine.KiiCloudEngine;
import com.brivelor.cloud.storage.exception.IllegalKiiBaseObjectFormatException;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the app; the one that logged in last is the current one.
 */
public class KiiUser {
	/**
	 * Null until the first successful logIn; each later success replaces it.
	 */
	private static KiiUser sCurrentUser;

	private final String id;
	private final String accessToken;

	private KiiUser(String id, String accessToken) {
		this.id = id;
		this.accessToken = accessToken;
	}

	/**
	 * @return the logged-in user, or null
	 */
	public static KiiUser getCurrentUser() {
		return sCurrentUser;
	}

	/**
	 * Signs in with the server and makes the answered user the current one.
	 */
	public static KiiUser logIn(String username, String password) throws BadRequestException,
			UnauthorizedException, ForbiddenException, ConflictException, NotFoundException,
			UndefinedException, IOException {
		HttpPost request = new HttpPost(Utils.path(Kii.getBaseURL(), "oauth2", "token"));
		request.setHeader("X-Kii-AppID", Kii.getAppId());
		request.setHeader("X-Kii-AppKey", Kii.getAppKey());
		try {
			JSONObject body = new JSONObject();
			body.put("username", username);
			body.put("password", password);
			StringEntity se = new StringEntity(body.toString(), "UTF-8");
			se.setContentType("application/json");
			request.setEntity(se);

			// Throws for a non-2xx status before sCurrentUser is touched, so a failed login keeps
			// the previous user.
			ApiResponse res = KiiCloudEngine.httpRequest(request);
			JSONObject json = new JSONObject(res.body);
			// A missing id or access_token raises JSONException, rethrown as the unchecked
			// IllegalKiiBaseObjectFormatException.
			sCurrentUser = new KiiUser(json.getString("id"), json.getString("access_token"));
			return sCurrentUser;
		} catch (JSONException e) {
			throw new IllegalKiiBaseObjectFormatException(e.getMessage());
		}
	}

	public String getID() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
