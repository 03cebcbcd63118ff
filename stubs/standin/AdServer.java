package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Obriren ad server (an ad service is not rebuilt), on loopback. GET /get answers
 * for the zones it was given: a zone's name is its ad type (rich, shop, tpt), so rtype=inline gets
 * that ad (status 1337, extra, the URLs, content) and any other rtype (the interstitial) gets an HTML
 * ad with its impression URL; an unknown zone gets status 404. It serves the ad image /ad.png and
 * keeps the hits: the ad requests ("get " and the query) and the impressions and clicks ("impression zone", "click zone").
 */
public class AdServer {
	private static final String TAG = "AdServer";

	public final List<String> hits = new CopyOnWriteArrayList<String>();
	private final Set<String> zones;
	private final HttpServer server;

	public AdServer(int port, String... zones) throws IOException {
		this.zones = new HashSet<String>(Arrays.asList(zones));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/get", exchange -> NewsServer.send(exchange, 200, ad(exchange).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/impression", exchange -> hit(exchange, "impression"));
		server.createContext("/click", exchange -> hit(exchange, "click"));
		server.createContext("/landing.html", exchange -> NewsServer.send(exchange, 200, "<html><body>Obriren</body></html>".getBytes()));
		server.createContext("/ad.png", exchange -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "png", png);
			NewsServer.send(exchange, 200, png.toByteArray());
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String ad(HttpExchange exchange) {
		hits.add("get " + exchange.getRequestURI().getRawQuery());
		Map<String, String> query = query(exchange);
		String zone = query.get("zid");
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String impression = base + "/impression?zid=" + zone;
		if (!zones.contains(zone)) {
			return "{\"status\": 404}";
		}
		if (!"inline".equals(query.get("rtype"))) {
			return "{\"status\": 1337, \"content\": \"<html><body><h1>Obriren " + zone + "</h1></body></html>\", "
					+ "\"impression_url\": \"" + impression + "\"}";
		}
		return "{\"status\": 1337, \"ad_type\": \"" + zone + "\", \"extra\": {\"animation\": 4, \"refresh\": 5}, "
				+ "\"image_url\": \"" + base + "/ad.png\", \"impression_url\": \"" + impression + "\", "
				+ "\"click_url\": \"" + base + "/click?zid=" + zone + "\", \"redirect_url\": \"" + base + "/landing.html\", "
				+ "\"content\": \"" + ("tpt".equals(zone) ? "<b>Obriren</b> oglas" : "Obriren oglas") + "\"}";
	}

	private void hit(HttpExchange exchange, String kind) throws IOException {
		hits.add(kind + " " + query(exchange).get("zid"));
		NewsServer.send(exchange, 200, new byte[0]);
	}

	static Map<String, String> query(HttpExchange exchange) {
		return form(exchange.getRequestURI().getRawQuery());
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		new AdServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println(TAG + ": ads on http://127.0.0.1:" + args[0] + "/get");
	}
}
