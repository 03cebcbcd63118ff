package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the news site's server: serves the files of a folder over HTTP on loopback
 * (the remote config.json, the feed, the asset zip, images); anything else is 404.
 * Run alone: java -cp target/classes standin.NewsServer stubs/site 8765
 */
public class NewsServer {
	private static final String TAG = "NewsServer";

	private final HttpServer server;

	public NewsServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new NewsServer(Integer.parseInt(args[1]), new File(args[0]));
		System.out.println(TAG + ": serving " + args[0] + " on http://127.0.0.1:" + args[1] + "/");
	}
}
