// Stand-in for the address-lookup web service and the Discord webhook, on 127.0.0.1. A GET whose path
// ends with an address is answered from the data file ({"<address>": {"isocode", "proxy", "type"}});
// an address it has no data for gets a failed status. Every POST is a webhook post and is printed.
// Usage: LookupServer <port> <data.json>
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class LookupServer {

	public static void main(final String[] args) throws IOException {
		final JsonObject data = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			final JsonObject answer = new JsonObject();
			if (exchange.getRequestMethod().equals("POST")) {
				System.out.println("[webhook] " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} else {
				final String path = exchange.getRequestURI().getPath();
				final String address = path.substring(path.lastIndexOf('/') + 1);
				answer.addProperty("status", data.has(address) ? "ok" : "error");
				if (data.has(address)) answer.add(address, data.get(address));
				else answer.addProperty("message", "No data for " + address);
			}
			final byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			// Every reply is status 200, while a Discord webhook post normally gets 204 with no
			// body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Lookup stand-in on http://127.0.0.1:" + args[0]);
	}
}
