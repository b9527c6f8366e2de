package com.brivelor.cloud.analytics.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * Sends every request of the SDKs. HttpURLConnection carries them, since Android's own copies of
 * some org.apache.http classes break HttpClient 4.5's connection code.
 */
public class KiiAnalyticsEngine {

	/**
	 * @return the response's status, body, ETag and content type, whatever the status
	 * @throws IOException if no response comes back
	 */
	public static ApiResponse httpRequest(HttpUriRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
		try {
			// Method and headers must be set before the output stream opens, which connects.
			conn.setRequestMethod(request.getMethod());
			for (Header header : request.getAllHeaders()) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			if (request instanceof HttpEntityEnclosingRequest) {
				HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
				if (entity != null) {
					if (entity.getContentType() != null) {
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					}
					// Needed before getOutputStream, which otherwise throws.
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					try {
						entity.writeTo(out);
					} finally {
						out.close();
					}
				}
			}

			ApiResponse response = new ApiResponse();
			response.status = conn.getResponseCode();
			// Error statuses come on the error stream, which may be null; the body then stays
			// null.
			InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				response.body = EntityUtils.toString(new InputStreamEntity(in), "UTF-8");
			}
			response.eTag = conn.getHeaderField("ETag");
			response.contentType = conn.getContentType();
			return response;
		} finally {
			// Runs only after the body is read, since disconnecting ends the stream.
			conn.disconnect();
		}
	}
}
