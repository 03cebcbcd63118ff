package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Twitter's API (a sign-in service is not rebuilt), on loopback: it answers twitter4j's
 * request-token, access-token and status-update calls, checks no signature, and keeps the statuses
 * posted. twitter4j is pointed at it through its own settings, the twitter4j.* system properties:
 * restBaseURL = http://127.0.0.1:PORT/1.1/ and oauth.requestTokenURL, oauth.accessTokenURL,
 * oauth.authorizationURL = http://127.0.0.1:PORT/oauth/request_token, access_token, authorize.
 */
public class TwitterServer {
	private static final String TAG = "TwitterServer";

	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/oauth/request_token", exchange -> NewsServer.send(exchange, 200,
				"oauth_token=request-token&oauth_token_secret=request-secret&oauth_callback_confirmed=true".getBytes()));
		server.createContext("/oauth/access_token", exchange -> NewsServer.send(exchange, 200,
				"oauth_token=access-token&oauth_token_secret=access-secret&user_id=1&screen_name=govorise".getBytes()));
		server.createContext("/1.1/statuses/update.json", exchange -> {
			String status = AdServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
			statuses.add(status);
			NewsServer.send(exchange, 200, ("{\"id\": " + statuses.size() + ", \"text\": \"" + status.replace("\"", "\\\"")
					+ "\", \"created_at\": \"Thu Dec 10 12:00:00 +0000 2026\"}").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
