/*
 * Stand-in server for the hosts that the app names, which can't be had here (stubs/hosts points them at 127.0.0.1):
 *  - www.newsfeed.example, the news site: serves the files of the site folder it is given; a folder's feed
 *    is its rss.xml (http://www.newsfeed.example/news/?service=rss is <site>/news/rss.xml);
 *  - www.feedsite.example, the feed site: answers ?objectId=ID with a feed of the site's articles whose
 *    link ends in "-ID" (an empty channel when there is none);
 *  - www.platform.example (Geowave) and www.adnetwork.example (the ad network), on HTTPS (port 443) only:
 *    each call is answered and written as one line (host, path and query) to the output and to the calls log;
 *    api/adformat/slider.aspx answers with the slider advert in <site>/slider.json.
 * The HTTPS certificate is the key store's (PKCS12), which the phone is given as its trust store.
 * Run: java StubServer.java <site folder> <calls log> <key store> <key store password>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static Path site;
	static Path callsLog;

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		site = Paths.get(args[0]).toAbsolutePath();
		callsLog = Paths.get(args[1]).toAbsolutePath();
		Files.createDirectories(callsLog.getParent());
		Files.write(callsLog, new byte[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls(Paths.get(args[2]), args[3].toCharArray())));
		secure.createContext("/", StubServer::answer);
		secure.setExecutor(Executors.newCachedThreadPool());
		secure.start();
		System.out.println("Stand-in server on 127.0.0.1:80 and :443, news site " + site + ", calls log " + callsLog);
	}

	static SSLContext tls(Path keyStore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}

	static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body;
		if ((host.equals("www.platform.example") || host.equals("www.adnetwork.example")) && exchange instanceof HttpsExchange) {
			logCall(host + path + (query.isEmpty() ? "" : "?" + query));
			if (path.endsWith("/slider.aspx")) {
				type = "application/json; charset=utf-8";
				body = Files.readAllBytes(site.resolve("slider.json"));
			} else {
				body = "OK".getBytes(StandardCharsets.UTF_8);
			}
		} else if (host.equals("www.feedsite.example")) {
			type = "application/rss+xml; charset=utf-8";
			body = articleFeed(parameter(query, "objectId")).getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = site.resolve(path.substring(1)).normalize();
			if (Files.isDirectory(file)) {
				file = file.resolve("rss.xml");
			}
			if (host.equals("www.newsfeed.example") && file.startsWith(site) && Files.isRegularFile(file)) {
				type = file.toString().endsWith(".xml") ? "application/rss+xml; charset=utf-8" : Files.probeContentType(file);
				body = Files.readAllBytes(file);
			} else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized void logCall(String call) throws IOException {
		System.out.println(call);
		Files.write(callsLog, (call + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	//A feed of the articles of all the site's feeds whose link ends in "-" + id, each once
	static String articleFeed(String id) throws IOException {
		Map<String, String> items = new LinkedHashMap<>();
		List<Path> feeds;
		try (Stream<Path> files = Files.walk(site)) {
			feeds = files.filter(file -> file.getFileName().toString().equals("rss.xml")).sorted().collect(Collectors.toList());
		}
		for (Path feed : feeds) {
			String xml = Files.readString(feed);
			for (int start = xml.indexOf("<item>"); start >= 0; start = xml.indexOf("<item>", start + 1)) {
				String item = xml.substring(start, xml.indexOf("</item>", start) + "</item>".length());
				String link = item.substring(item.indexOf("<link>") + "<link>".length(), item.indexOf("</link>")).trim();
				if (!id.isEmpty() && link.endsWith("-" + id)) {
					items.putIfAbsent(link, item);
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n<title>Scotland Now</title>\n"
				+ String.join("\n", items.values()) + "\n</channel>\n</rss>\n";
	}

}
