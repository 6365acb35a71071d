package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the analytics collector: an HTTP server on loopback that takes the SDK's uploads
 * (POST /events), prints and records each body, and answers 200, or 503 while set to refuse.
 * The configuration's collector host name reaches it through stubs/hosts (-Djdk.net.hosts.file).
 */
public class Collector {

	public static final int PORT = 8787;

	private final HttpServer server;
	private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
	private volatile boolean refusing = false;

	private Collector(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/events", exchange -> {
			String body = read(exchange.getRequestBody());
			int status = refusing ? 503 : 200;
			if (!refusing) {
				received.add(body);
				System.out.println("Collector received: " + body);
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	public static Collector start() throws IOException {
		return new Collector(PORT);
	}

	/** The next upload taken, or null if none comes within the time. */
	public String next(long timeoutMs) throws InterruptedException {
		return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
