/*
 * Stand-in for the backend's media storage: builds, in memory, the files the droid stand-in server
 * links to: tone WAVs for chapters and samples, one-colour PNG covers, the EPUB zipped from data/epub/
 * and the synchronized chapter HTML (the AudioBook JS object the reader WebView calls).
 */
package stubs.droidserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    static final int RATE = 8000;

    private Media() {
    }

    /** Bytes of a 16-bit mono WAV of the given length: 44 header bytes plus 2 per sample. */
    static long wavSize(long seconds) {
        return 44 + 2L * RATE * seconds;
    }

    /** A sine tone of the given length and pitch, so chapters sound apart. */
    static byte[] wav(long seconds, int hz) {
        int n = (int) (RATE * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (6000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        return b.array();
    }

    /** A 60x90 PNG filled with one colour given as "RRGGBB". */
    static byte[] png(String hex) throws IOException {
        int c = Integer.parseInt(hex, 16), w = 60, h = 90;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Zips an unpacked EPUB folder: "mimetype" first and stored, then every other file. */
    static byte[] epub(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Chapter text for the read-along WebView: one paragraph per line of text, each stamped with the
     * second it starts at (spread evenly over the chapter), and the AudioBook object the app drives.
     */
    static String chapterHtml(String title, List<String> paragraphs, long duration) {
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < paragraphs.size(); i++) {
            long t = duration * i / paragraphs.size();
            p.append(String.format("<p data-t=\"%d:%02d:%02d.000\">%s</p>%n", t / 3600, t / 60 % 60, t % 60,
                    paragraphs.get(i)));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><style>"
                + "body.dark{background:#111;color:#eee} .level1{font-size:14px} .level2{font-size:16px}"
                + " .level3{font-size:18px} .level4{font-size:20px} .level5{font-size:24px} .level6{font-size:28px}"
                + "</style></head><body><h2>" + title + "</h2>\n" + p
                + "<nav><a href=\"x-ripol-audiobook://previousChapter\">&lt;</a> "
                + "<a href=\"x-ripol-audiobook://contents\">Contents</a> "
                + "<a href=\"x-ripol-audiobook://nextChapter\">&gt;</a></nav><script>\n"
                + "var AudioBook = {\n"
                + " ps: function () { return document.querySelectorAll('p[data-t]'); },\n"
                + " setFontSize: function (s) { document.body.className = document.body.className"
                + ".replace(/level\\d/g, '') + ' ' + s; },\n"
                + " setFont: function (f) { document.body.style.fontFamily = f; },\n"
                + " setBackground: function (m) { document.body.classList.toggle('dark', m === 'dark'); },\n"
                + " scrollToParagraph: function (i) { var p = this.ps()[i]; if (p) p.scrollIntoView(); },\n"
                + " getTimestamps: function () { return Array.prototype.map.call(this.ps(),"
                + " function (p) { return p.getAttribute('data-t'); }).join(' '); },\n"
                + " setOptions: function (a, font, mode, size, b, pos) { this.setFont(font);"
                + " this.setBackground(mode); this.setFontSize(size); this.scrollToParagraph(parseInt(pos) || 0); }\n"
                + "};\n</script></body></html>\n";
    }
}
