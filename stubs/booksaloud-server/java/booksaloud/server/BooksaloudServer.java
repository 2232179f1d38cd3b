// Stands in for the older version's servers: the catalogue JSON API (storefront, search, top,
// categories, a category's books, news, banners, book details, push subscription), the account
// and purchases API over HTTPS with XML replies (register, login, social login, reset, upload and
// list purchases, downloads), book archives by SKU with Range resume, images and preview audio.
// Replies are computed from Store's state. The app reaches it through JVM settings only: the host
// names resolve through data/hosts (-Djdk.net.hosts.file), connections go through SocksRelay
// (-DsocksProxyHost=127.0.0.1 -DsocksProxyPort=10800), HTTPS is trusted through data/bookstore.p12
// (-Djavax.net.ssl.trustStore). Run alone: java booksaloud.server.BooksaloudServer [data dir].
package booksaloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BooksaloudServer {

	/** Where the replies point for images and previews (one of the hosts the code names). */
	static final String MEDIA_BASE = "http://www.audiobooks.example";
	private static final Pattern CATEGORY = Pattern.compile("/api/android/categories/(\\d+)\\.json");
	private static final Pattern DETAILS = Pattern.compile("/api/android/(\\w+)s/(\\d+)\\.json");
	private static final Pattern IMAGE = Pattern.compile("/images/(cover|category|news|banner)-(\\d+)\\.png");
	private static final Pattern PREVIEW = Pattern.compile("/preview/(\\d+)\\.wav");

	private static BooksaloudServer running;

	public final Store store;
	private final HttpServer http;
	private final HttpsServer https;
	public final SocksRelay relay;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "booksaloud-server");
		t.setDaemon(true);
		return t;
	});

	/** Starts a server with fresh state, stopping one that runs; listens where -DsocksProxyPort says. */
	public static synchronized BooksaloudServer start() throws Exception {
		stop();
		running = new BooksaloudServer(findData(), Integer.parseInt(System.getProperty("socksProxyPort", "10800")));
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	static Path findData() {
		String given = System.getProperty("booksaloud.server.data");
		if (given != null) {
			return Paths.get(given);
		}
		for (String p : new String[] {"stubs/booksaloud-server/data", "../stubs/booksaloud-server/data"}) {
			if (Files.isDirectory(Paths.get(p))) {
				return Paths.get(p);
			}
		}
		throw new IllegalStateException("stubs/booksaloud-server/data not found");
	}

	public BooksaloudServer(Path data, int socksPort) throws Exception {
		store = new Store(data);
		InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		http = HttpServer.create(loopback, 0);
		http.createContext("/", ex -> serve(ex, false));
		http.setExecutor(pool);
		https = HttpsServer.create(loopback, 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(data.resolve("bookstore.p12"))));
		https.createContext("/", ex -> serve(ex, true));
		https.setExecutor(pool);
		http.start();
		https.start();
		relay = new SocksRelay(socksPort, http.getAddress().getPort(), https.getAddress().getPort());
	}

	private static SSLContext tls(Path keystore) throws Exception {
		char[] password = "booksaloud".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public void close() {
		http.stop(0);
		https.stop(0);
		try {
			relay.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	private void serve(HttpExchange ex, boolean secure) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, List<String>> params = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				params.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (secure) {
				account(ex, path.replaceFirst("^/api/v2", ""), params);
			} else {
				catalogue(ex, path, params);
			}
		} catch (Store.Refusal r) {
			if (secure) {
				reply(ex, r.status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<errors>"
						+ Store.xml("message", r.getMessage()) + "</errors>\n");
			} else {
				reply(ex, r.status, "application/json", Store.json(Collections.singletonMap("error", r.getMessage())));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void catalogue(HttpExchange ex, String path, Map<String, List<String>> params) throws IOException, Store.Refusal {
		Matcher m;
		if (path.equals("/api/android/storefront.json")) {
			items(ex, store.bookList(store.books.values(), MEDIA_BASE));
		} else if (path.equals("/api/android/search/audiobooks.json")) {
			items(ex, store.bookList(store.search(first(params, "q")), MEDIA_BASE));
		} else if (path.equals("/api/android/search/sku.json")) {
			Store.Book b = store.bookBySku(first(params, "q"));
			items(ex, store.bookList(b == null ? Collections.emptyList() : Collections.singletonList(b), MEDIA_BASE));
		} else if (path.equals("/api/android/top.json")) {
			items(ex, store.bookList(store.top(), MEDIA_BASE));
		} else if (path.equals("/api/android/categories.json")) {
			items(ex, store.categories(MEDIA_BASE));
		} else if ((m = CATEGORY.matcher(path)).matches()) {
			List<Store.Book> list = store.inCategory(Integer.parseInt(m.group(1)));
			if (store.prop("category", Integer.parseInt(m.group(1)), "title") == null) {
				throw new Store.Refusal(404, "Нет такой категории");
			}
			items(ex, store.bookList(list, MEDIA_BASE));
		} else if (path.equals("/api/android/news.json")) {
			items(ex, store.news(MEDIA_BASE));
		} else if (path.equals("/api/android/ad.json")) {
			items(ex, store.banners(MEDIA_BASE));
		} else if (path.equals("/api/android/subscribe") && "POST".equals(ex.getRequestMethod())) {
			String token = first(params, "token");
			if (token == null || token.isEmpty()) {
				throw new Store.Refusal(400, "Нет токена");
			}
			if (!store.pushTokens.contains(token)) {
				store.pushTokens.add(token);
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("token", token);
			r.put("subscribers", store.pushTokens.size());
			reply(ex, 200, "application/json", Store.json(r));
		} else if ((m = DETAILS.matcher(path)).matches()) {
			Store.Book b = store.books.get(Integer.valueOf(m.group(2)));
			if (b == null || !b.type.equalsIgnoreCase(m.group(1))) {
				throw new Store.Refusal(404, "Нет такой книги");
			}
			reply(ex, 200, "application/json", Store.json(store.bookJson(b, MEDIA_BASE, true)));
		} else if (path.equals("/api/purchase_by_sku")) {
			Store.Book b = store.bookBySku(first(params, "sku"));
			if (b == null) {
				throw new Store.Refusal(404, "Нет такой книги");
			}
			ranged(ex, Archives.archive(store, b));
		} else if ((m = IMAGE.matcher(path)).matches()) {
			String kind = m.group(1);
			int id = Integer.parseInt(m.group(2));
			String colour = kind.equals("cover") ? (store.books.containsKey(id) ? store.books.get(id).colour : null)
					: store.prop(kind, id, "colour");
			if (colour == null) {
				throw new Store.Refusal(404, "Нет такой картинки");
			}
			boolean banner = kind.equals("banner");
			bytes(ex, 200, "image/png", Archives.png(colour, banner ? 320 : 120, banner ? 107 : 160));
		} else if ((m = PREVIEW.matcher(path)).matches() && store.books.containsKey(Integer.valueOf(m.group(1)))) {
			bytes(ex, 200, "audio/wav", Archives.wav(440, 1));
		} else {
			throw new Store.Refusal(404, "Нет такой страницы");
		}
	}

	private void account(HttpExchange ex, String path, Map<String, List<String>> params) throws IOException, Store.Refusal {
		boolean post = "POST".equals(ex.getRequestMethod());
		if (post && path.equals("/users")) {
			Store.User u = store.register(first(params, "email"), first(params, "password"));
			xml(ex, 201, "<user>" + Store.xml("email", u.email) + "</user>");
		} else if (post && path.equals("/users/login.xml")) {
			String token = store.login(first(params, "email"), first(params, "password"));
			xml(ex, 200, "<user>" + Store.xml("email", first(params, "email")) + Store.xml("token", token) + "</user>");
		} else if (post && path.equals("/users/social/login.xml")) {
			String token = store.socialLogin(first(params, "provider"), first(params, "access_token"));
			xml(ex, 200, "<user>" + Store.xml("token", token) + "</user>");
		} else if (post && path.equals("/users/reset.xml")) {
			store.resetPassword(first(params, "email"));
			xml(ex, 200, "<result>" + Store.xml("message", "Письмо для смены пароля отправлено") + "</result>");
		} else if (post && path.equals("/my/purchases")) {
			List<String> skus = params.getOrDefault("sku_ids[]", Collections.emptyList());
			int count = store.addPurchases(bearer(ex), skus);
			xml(ex, 201, "<purchases>" + Store.xml("count", String.valueOf(count)) + "</purchases>");
		} else if (!post && path.equals("/my/purchases.xml")) {
			reply(ex, 200, "application/xml", store.purchasesXml(store.userByToken(bearer(ex)), MEDIA_BASE));
		} else if (!post && path.equals("/downloads")) {
			Store.User u = store.userByToken(bearer(ex));
			Store.Book b = store.bookBySku(first(params, "sku"));
			if (b == null || !b.isFree() && !u.skus.contains(b.sku())) {
				throw new Store.Refusal(404, "Книга не куплена");
			}
			xml(ex, 200, "<download>" + Store.xml("url", "http://store-api.example/api/purchase_by_sku?sku=" + b.sku()) + "</download>");
		} else {
			throw new Store.Refusal(404, "Нет такой страницы");
		}
	}

	/** The app sends its token under a header literally named "Authorization: Bearer". */
	private static String bearer(HttpExchange ex) {
		String value = ex.getRequestHeaders().getFirst("Authorization");
		return value == null ? null : value.replaceFirst("^Bearer:?\\s*", "").trim();
	}

	private static void ranged(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m == null || !m.matches()) {
			bytes(ex, 200, "application/zip", data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		bytes(ex, 206, "application/zip", java.util.Arrays.copyOfRange(data, from, data.length));
	}

	private static void items(HttpExchange ex, List<Object> items) throws IOException {
		reply(ex, 200, "application/json", Store.json(Collections.singletonMap("items", items)));
	}

	private static void xml(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n");
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		bytes(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void bytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> v = params.get(name);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	private static Map<String, List<String>> params(String query) {
		Map<String, List<String>> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("booksaloud.server.data", args[0]);
		}
		BooksaloudServer s = start();
		System.out.println("booksaloud stand-in server: SOCKS relay on 127.0.0.1:" + s.relay.port()
				+ " (try: curl --socks5-hostname 127.0.0.1:" + s.relay.port() + " http://www.audiobooks.example/api/android/storefront.json)");
		Thread.currentThread().join();
	}
}
