/*
 * Opens a fresh HttpURLConnection per payload, writes it as UTF-8 JSON and reports one outcome to
 * the receiver: the decoded body on HTTP 200, or a ServerFailure for any other status or an
 * IOException. The stored cookie, when not null, goes out as the Cookie header of every request.
 */
package com.telnelor.cryptandroid;

import com.google.web.bindery.requestfactory.shared.RequestTransport;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Carries each RequestFactory payload to the backend as an HTTP POST and hands the reply to the
 * receiver before send returns, so callers run it off the main thread.
 */
public class AndroidRequestTransport implements RequestTransport {

	private final URI uri;
	private final String cookie;

	public AndroidRequestTransport(URI uri, String cookie) {
		this.uri = uri;
		this.cookie = cookie;
	}

	@Override
	public void send(String payload, TransportReceiver receiver) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) uri.toURL().openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode completes the exchange; a 500 reply, for example, reaches the
			// receiver as "Server Error: 500".
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				receiver.onTransportFailure(new ServerFailure("Server Error: " + status));
				return;
			}
			receiver.onTransportSuccess(read(connection.getInputStream()));
		} catch (IOException e) {
			// The failure text is the exception's message, which may be null.
			receiver.onTransportFailure(new ServerFailure(e.getMessage()));
		} finally {
			// Releases the connection on every path, including the early return after a non-200
			// status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			// Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that
			// spans two 4096-byte reads intact; try-with-resources closes the passed stream.
			return body.toString(StandardCharsets.UTF_8.name());
		}
	}
}
