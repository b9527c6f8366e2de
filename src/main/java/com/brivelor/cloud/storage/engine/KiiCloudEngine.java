/*
 * Adapts KiiAnalyticsEngine.httpRequest for the storage SDK: a 2xx response is returned as is, and
 * any other status becomes a checked exception whose message is the body. setAuthBearer adds the
 * current user's token to a request and must be called before sending it.
 */
package com.brivelor.cloud.storage.engine;

import com.brivelor.cloud.analytics.impl.ApiResponse;
import com.brivelor.cloud.analytics.impl.KiiAnalyticsEngine;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends the storage SDK's requests and turns unsuccessful statuses into exceptions.
 */
public class KiiCloudEngine {

	/**
	 * Adds the logged-in user's access token, if there is a user.
	 */
	public static void setAuthBearer(HttpUriRequest request) {
		KiiUser user = KiiUser.getCurrentUser();
		if (user != null) {
			// With no user logged in, the request goes out without an Authorization header.
			request.setHeader("Authorization", "Bearer " + user.getAccessToken());
		}
	}

	/**
	 * @return the response of a 2xx status
	 */
	public static ApiResponse httpRequest(HttpUriRequest request) throws BadRequestException,
			UnauthorizedException, ForbiddenException, ConflictException, NotFoundException,
			UndefinedException, IOException {
		ApiResponse res = KiiAnalyticsEngine.httpRequest(request);
		// 1xx and 3xx statuses are failures too; 304, for one, ends in UndefinedException.
		if (res.status >= 200 && res.status < 300) {
			return res;
		}
		switch (res.status) {
		case 400:
			throw new BadRequestException(res.body);
		case 401:
			throw new UnauthorizedException(res.body);
		case 403:
			throw new ForbiddenException(res.body);
		case 404:
			throw new NotFoundException(res.body);
		case 409:
			throw new ConflictException(res.body);
		default:
			// Any status not listed, such as 500, lands here.
			throw new UndefinedException(res.body);
		}
	}
}
