// Stands in for the data behind the older version's servers (catalogue, accounts, purchases, push
// subscriptions): the catalogue is read from stubs/booksaloud-server/data/catalogue.properties,
// everything else is state kept while the stand-in server runs.
package booksaloud.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	/** One catalogue entry; chapters are the titles of its chapters, texts in data/books/<id>/ch<n>.html. */
	public static class Book {
		public int id;
		public String type, title, author, actors, price, description, colour;
		public int category;
		public boolean isNew;
		public List<String> chapters = new ArrayList<>();

		public String sku() {
			return "booksaloud." + type.toLowerCase(Locale.ROOT) + "." + id;
		}

		public boolean isFree() {
			return "Бесплатно".equals(price);
		}
	}

	public static class User {
		public final String email;
		String passwordHash;
		public final Set<String> skus = new LinkedHashSet<>();

		User(String email, String passwordHash) {
			this.email = email;
			this.passwordHash = passwordHash;
		}
	}

	/** Thrown for a request the server refuses; status is the HTTP status, message goes to the reply. */
	public static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		public final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public final Path dataDir;
	public final Map<Integer, Book> books = new TreeMap<>();
	final Properties catalogue = new Properties();
	final Map<String, User> users = new ConcurrentHashMap<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	public final List<String> pushTokens = Collections.synchronizedList(new ArrayList<>());
	/** Password reset letters the server "sent": one line "email: text" each. */
	public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());

	public Store(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		try (Reader r = Files.newBufferedReader(dataDir.resolve("catalogue.properties"), StandardCharsets.UTF_8)) {
			catalogue.load(r);
		}
		for (int id : ids("book")) {
			Book b = new Book();
			b.id = id;
			b.type = prop("book", id, "type");
			b.title = prop("book", id, "title");
			b.author = prop("book", id, "author");
			b.actors = prop("book", id, "actors");
			b.price = prop("book", id, "price");
			b.description = prop("book", id, "description");
			b.colour = prop("book", id, "colour");
			b.category = Integer.parseInt(prop("book", id, "category"));
			b.isNew = Boolean.parseBoolean(prop("book", id, "new"));
			Collections.addAll(b.chapters, prop("book", id, "chapters").split("\\|"));
			books.put(id, b);
		}
	}

	String prop(String kind, int id, String key) {
		return catalogue.getProperty(kind + "." + id + "." + key);
	}

	/** The ids of the catalogue's entries of one kind (book, category, news, banner), in order. */
	List<Integer> ids(String kind) {
		Set<Integer> ids = new java.util.TreeSet<>();
		for (String name : catalogue.stringPropertyNames()) {
			String[] parts = name.split("\\.");
			if (parts[0].equals(kind)) {
				ids.add(Integer.valueOf(parts[1]));
			}
		}
		return new ArrayList<>(ids);
	}

	public Book bookBySku(String sku) {
		for (Book b : books.values()) {
			if (b.sku().equals(sku)) {
				return b;
			}
		}
		return null;
	}

	/** How many users own the book: the order of the top list. */
	int owners(Book b) {
		int n = 0;
		for (User u : users.values()) {
			if (u.skus.contains(b.sku())) {
				n++;
			}
		}
		return n;
	}

	// Accounts

	public synchronized User register(String email, String password) throws Refusal {
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Refusal(400, "Неверный адрес электронной почты");
		}
		if (password == null || password.length() < 6) {
			throw new Refusal(400, "Пароль должен быть не короче 6 символов");
		}
		String key = email.toLowerCase(Locale.ROOT);
		if (users.containsKey(key)) {
			throw new Refusal(400, "Пользователь с таким адресом уже зарегистрирован");
		}
		User u = new User(key, hash(key, password));
		users.put(key, u);
		return u;
	}

	/** Checks the password and hands out a new token. */
	public String login(String email, String password) throws Refusal {
		User u = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
		if (u == null || password == null || !u.passwordHash.equals(hash(u.email, password))) {
			throw new Refusal(400, "Неверный адрес или пароль");
		}
		return newToken(u);
	}

	/** A social account is known by its provider and the token that provider issued. */
	public synchronized String socialLogin(String provider, String accessToken) throws Refusal {
		if (!"fb".equals(provider) && !"vk".equals(provider)) {
			throw new Refusal(400, "Неизвестная социальная сеть");
		}
		if (accessToken == null || accessToken.isEmpty()) {
			throw new Refusal(400, "Нет ключа доступа");
		}
		String key = provider + "-" + hash(provider, accessToken).substring(0, 12) + "@social.example";
		User u = users.get(key);
		if (u == null) {
			u = new User(key, "");
			users.put(key, u);
		}
		return newToken(u);
	}

	public void resetPassword(String email) throws Refusal {
		User u = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
		if (u == null) {
			throw new Refusal(404, "Пользователь не найден");
		}
		outbox.add(u.email + ": ссылка для смены пароля " + UUID.randomUUID());
	}

	public User userByToken(String token) throws Refusal {
		String email = token == null ? null : tokens.get(token);
		if (email == null) {
			throw new Refusal(400, "Требуется вход");
		}
		return users.get(email);
	}

	/** Records the purchases of the token's user; skus that are not in the catalogue are refused. */
	public synchronized int addPurchases(String token, List<String> skus) throws Refusal {
		User u = userByToken(token);
		if (skus.isEmpty()) {
			throw new Refusal(400, "Нет покупок");
		}
		for (String sku : skus) {
			if (bookBySku(sku) == null) {
				throw new Refusal(404, "Неизвестная книга " + sku);
			}
		}
		u.skus.addAll(skus);
		return u.skus.size();
	}

	String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.email);
		return token;
	}

	static String hash(String salt, String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// Replies

	/** A book as the catalogue lists it; with details, also its description (with the preview) and actors. */
	Map<String, Object> bookJson(Book b, String imageBase, boolean details) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("product_id", b.id);
		m.put("author", b.author);
		m.put("title", b.title);
		m.put("new", b.isNew);
		m.put("duration", Archives.duration(b.chapters.size() * Archives.TRACK_SECONDS));
		m.put("price", b.price);
		m.put("type", b.type);
		int size = Archives.archive(this, b).length;
		m.put("bundle_size", size < 1048576 ? (size + 1023) / 1024 + " Кб" : String.format(Locale.ROOT, "%.1f Мб", size / 1048576.0));
		String cover = imageBase + "/images/cover-" + b.id + ".png";
		for (String key : new String[] {"ipad_cover", "ipad_preview", "ipad_cover2x", "iphone_cover", "iphone_cover2x"}) {
			m.put(key, cover);
		}
		m.put("sku", b.sku());
		if (details) {
			m.put("description", b.description + "<audio controls><source src=\"" + imageBase + "/preview/" + b.id + ".wav\"></audio>");
			m.put("actors", b.actors);
		}
		return m;
	}

	List<Object> bookList(Iterable<Book> list, String imageBase) {
		List<Object> items = new ArrayList<>();
		for (Book b : list) {
			items.add(bookJson(b, imageBase, false));
		}
		return items;
	}

	List<Book> search(String q) {
		List<Book> found = new ArrayList<>();
		String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
		for (Book b : books.values()) {
			if (b.title.toLowerCase(Locale.ROOT).contains(needle) || b.author.toLowerCase(Locale.ROOT).contains(needle)) {
				found.add(b);
			}
		}
		return found;
	}

	List<Book> top() {
		List<Book> list = new ArrayList<>(books.values());
		list.sort((a, b) -> owners(b) - owners(a));
		return list;
	}

	List<Object> categories(String imageBase) {
		List<Object> items = new ArrayList<>();
		for (int id : ids("category")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("title", prop("category", id, "title"));
			m.put("iphone_preview2x", imageBase + "/images/category-" + id + ".png");
			m.put("category_id", String.valueOf(id));
			m.put("count", inCategory(id).size());
			items.add(m);
		}
		return items;
	}

	List<Book> inCategory(int id) {
		List<Book> list = new ArrayList<>();
		for (Book b : books.values()) {
			if (b.category == id) {
				list.add(b);
			}
		}
		return list;
	}

	/** News, newest first. */
	List<Object> news(String imageBase) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (int id : ids("news")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("title", prop("news", id, "title"));
			m.put("body", prop("news", id, "body"));
			m.put("iphone_preview", imageBase + "/images/news-" + id + ".png");
			m.put("published_at", prop("news", id, "published_at"));
			items.add(m);
		}
		items.sort((a, b) -> ((String) b.get("published_at")).compareTo((String) a.get("published_at")));
		return new ArrayList<>(items);
	}

	/** Banners: each leads to a category or to a book (then it carries the book's fields). */
	List<Object> banners(String imageBase) {
		List<Object> items = new ArrayList<>();
		for (int id : ids("banner")) {
			Map<String, Object> m = new LinkedHashMap<>();
			String image = imageBase + "/images/banner-" + id + ".png";
			for (String key : new String[] {"iphone_preview", "iphone_preview2x", "ipad_preview", "ipad_preview2x",
					"ipad_main_portrait", "ipad_main_portrait2x", "ipad_main_landscape", "ipad_main_landscape2x"}) {
				m.put(key, image);
			}
			m.put("show_title", false);
			Map<String, Object> target;
			String category = prop("banner", id, "category");
			if (category != null) {
				target = new LinkedHashMap<>();
				target.put("type", "Category");
				target.put("category_id", category);
			} else {
				target = bookJson(books.get(Integer.valueOf(prop("banner", id, "book"))), imageBase, true);
			}
			m.put("advertisable", target);
			items.add(m);
		}
		return items;
	}

	/** A user's purchases as the account API lists them. */
	String purchasesXml(User u, String imageBase) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<objects type=\"array\">\n");
		for (String sku : u.skus) {
			Map<String, Object> m = bookJson(bookBySku(sku), imageBase, true);
			sb.append("  <object>\n");
			for (Map.Entry<String, Object> e : m.entrySet()) {
				String tag = e.getKey().matches("i(pad|phone)_.*") ? e.getKey().replace('_', '-') : e.getKey();
				sb.append("    ").append(xml(tag, String.valueOf(e.getValue()))).append('\n');
			}
			sb.append("  </object>\n");
		}
		return sb.append("</objects>\n").toString();
	}

	static String xml(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A small JSON writer: maps, lists, strings, numbers, booleans and null. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, o);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object x : (List<?>) o) {
				sb.append(sep);
				writeJson(sb, x);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(o);
		}
	}
}
