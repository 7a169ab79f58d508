package com.netease.ca.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: its URL, method, headers and body, or a file whose content is the body.
 */
public final class HttpRequest {
	final String url;
	final String method;
	/**
	 * Kept in insertion order, so headers are sent in the order they were set; setting a name
	 * again replaces its value.
	 */
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	byte[] body;
	/**
	 * When set, the file is sent and body is ignored.
	 */
	String filePath;

	public HttpRequest(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/** Uploads the file: its content is sent as the body. */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
