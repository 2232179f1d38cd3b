// Stands in for the files the older version's servers hand out: book archives by SKU (a zip
// holding book.bundle/issue.plist, chapter HTML and audio), cover and banner images (one-colour
// PNGs) and preview audio (a short tone), all made here from the catalogue and data/books/.
package booksaloud.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Archives {

	static final int TRACK_SECONDS = 2;
	private static final int RATE = 8000;
	private static final Map<String, byte[]> built = new ConcurrentHashMap<>();

	/** "mm:ss", the form the app's chapter durations are read in. */
	static String duration(int seconds) {
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The book's archive, built once per server run. */
	public static byte[] archive(Store store, Store.Book b) {
		return built.computeIfAbsent(b.sku(), sku -> {
			try {
				return buildArchive(store, b);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	private static byte[] buildArchive(Store store, Store.Book b) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// the app's unpacker makes no parent folders, so the folders come first
			for (String dir : new String[] {"book.bundle/", "book.bundle/content/", "book.bundle/media/"}) {
				zip.putNextEntry(new ZipEntry(dir));
				zip.closeEntry();
			}
			StringBuilder chapters = new StringBuilder();
			for (int i = 1; i <= b.chapters.size(); i++) {
				chapters.append("<dict><key>Title</key><string>").append(Store.esc(b.chapters.get(i - 1)))
						.append("</string><key>URL</key><string>ch").append(i)
						.append(".html</string><key>Track</key><string>ch").append(i)
						.append(".wav</string><key>Duration</key><string>").append(duration(TRACK_SECONDS))
						.append("</string></dict>");
				put(zip, "book.bundle/content/ch" + i + ".html",
						Files.readAllBytes(store.dataDir.resolve("books/" + b.id + "/ch" + i + ".html")));
				put(zip, "book.bundle/media/ch" + i + ".wav", wav(220 * (i + 1), TRACK_SECONDS));
			}
			String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
					+ "<key>Title</key><string>" + Store.esc(b.title) + "</string>"
					+ "<key>Author</key><string>" + Store.esc(b.author) + "</string>"
					+ "<key>InfoPage</key><dict><key>URL</key><string>info.html</string></dict>"
					+ "<key>Content</key><array><dict><key>Title</key><string>" + Store.esc(b.title) + "</string>"
					+ "<key>Chapters</key><array>" + chapters + "</array></dict></array>"
					+ "</dict></plist>\n";
			put(zip, "book.bundle/issue.plist", plist.getBytes(StandardCharsets.UTF_8));
			String info = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + Store.esc(b.title) + "</h1><p>" + Store.esc(b.author)
					+ "</p>" + b.description + "</body></html>";
			put(zip, "book.bundle/content/info.html", info.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** A mono 8-bit WAV of a sine tone. */
	public static byte[] wav(int hertz, int seconds) {
		int n = RATE * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4);
		le(out, 1, 2); // PCM
		le(out, 1, 2); // mono
		le(out, RATE, 4);
		le(out, RATE, 4); // bytes per second
		le(out, 1, 2); // block align
		le(out, 8, 2); // bits per sample
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le(out, n, 4);
		for (int i = 0; i < n; i++) {
			out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / RATE)));
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(v >>> (8 * i) & 0xff);
		}
	}

	/** A PNG of one colour ("#RRGGBB"). */
	public static byte[] png(String colour, int width, int height) {
		int rgb = Integer.parseInt(colour.substring(1), 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // no filter
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		be(header, width);
		be(header, height);
		header.writeBytes(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
		chunk(png, "IHDR", header.toByteArray());
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			raw.writeTo(z);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		be(png, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		png.writeBytes(t);
		png.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		be(png, (int) crc.getValue());
	}

	private static void be(ByteArrayOutputStream out, int v) {
		for (int i = 3; i >= 0; i--) {
			out.write(v >>> (8 * i) & 0xff);
		}
	}
}
