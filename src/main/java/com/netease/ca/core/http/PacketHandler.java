/*
 * Performs one request with HttpURLConnection: it applies the request's method, headers and
 * timeouts, then streams the file at filePath or else the byte body as output. It then reads the
 * status and, only for 200, the whole answer into memory. The connection is disconnected on every
 * path, also when a write or read throws, and any IOException goes to the caller.
 */
package com.netease.ca.core.http;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Makes one HTTP request and reads its answer.
 */
public final class PacketHandler {
	/**
	 * Milliseconds: 30 * 1000 = 30000, used both for connecting and for each wait on a read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/** The answer's status, and its body for status 200. */
	static final class Response {
		int status;
		byte[] body;
	}

	Response execute(HttpRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(request.method);
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// A file path wins over a body when both are set; its Content-Type is set after the
			// caller's headers, so it replaces one of the same name.
			if (request.filePath != null) {
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setDoOutput(true);
				try (InputStream in = new FileInputStream(request.filePath);
						OutputStream out = connection.getOutputStream()) {
					copy(in, out);
				}
			} else if (request.body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(request.body);
				}
			}
			Response response = new Response();
			response.status = connection.getResponseCode();
			// Only a 200 reads the body, so any other status leaves body null; HttpURLConnection's
			// getInputStream throws for error statuses.
			if (response.status == 200) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					copy(in, body);
				}
				response.body = body.toByteArray();
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops when read returns -1 at the end of the stream; with a non-empty buffer read never
		// returns 0 first.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
