/*
 * Stand-in for the app's backend (not the real server): serves GWT RequestFactory requests at
 * /gwtRequest over https on 127.0.0.1 port 443, with the server classes of this package. The key
 * pair is the PKCS12 file named by -Dbackend.keystore (password changeit), made by the build.
 * Tests call start() and, to take the backend down, stop(); main() runs it alone.
 */
package com.telnelor.cryptandroid.server;

import com.google.web.bindery.requestfactory.server.ServiceLayer;
import com.google.web.bindery.requestfactory.server.SimpleRequestProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static HttpsServer https;

	public static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		SimpleRequestProcessor processor = new SimpleRequestProcessor(ServiceLayer.create());
		ClassLoader loader = BackendServer.class.getClassLoader();

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/gwtRequest", exchange -> handle(exchange, processor, loader));
		server.start();
		https = server;
	}

	/** Stops listening, so requests fail to connect; start() serves again with the same accounts. */
	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
			https = null;
		}
	}

	/** Answers one POST; a payload it can't process gets status 500 rather than a dropped connection. */
	private static void handle(HttpExchange exchange, SimpleRequestProcessor processor,
			ClassLoader loader) throws IOException {
		Thread.currentThread().setContextClassLoader(loader);
		int status = 200;
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = processor.process(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on https://127.0.0.1:443");
	}
}
