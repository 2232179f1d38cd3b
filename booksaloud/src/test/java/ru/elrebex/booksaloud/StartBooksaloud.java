/*
 * Starts the BooksaloudServer and launches LibraryActivity through Jobs. After waiting 1.5 s for
 * the screen to settle, it prints the texts of the visible views and renders the window's decor
 * view into a PNG. The PNG path is the start.png system property, or target/booksaloud-start.png
 * if that is unset. The server is stopped in finally, so it never outlives the run, even when a
 * step throws.
 */
package ru.elrebex.booksaloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.jobs.Jobs;
import ru.elrebex.booksaloud.jobs.ServerRunner;

/**
 * The start command of the older version (README): starts the stand-in server, launches the
 * program's hub LibraryActivity under Robolectric, prints the texts of its visible views and
 * writes a PNG of the screen (target/booksaloud-start.png, or -Dstart.png=<file>). Not a test:
 * surefire runs it only when named (-Dtest=StartBooksaloud).
 */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBooksaloud {

	@Test
	public void start() throws Exception {
		BooksaloudServer.start();
		try {
			Jobs.reset();
			LibraryActivity activity = Jobs.launch(LibraryActivity.class, null);
			// A fixed deadline rather than a condition: the screen gets 1500 ms of wall time
			// before it is read.
			long settle = System.currentTimeMillis() + 1500;
			Jobs.await("the screen to settle", () -> System.currentTimeMillis() > settle);
			System.out.println("booksaloud: " + activity.getClass().getSimpleName() + " shows:");
			for (String text : Jobs.texts(activity)) {
				System.out.println("  " + text);
			}
			View decor = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
			// alpha. NATIVE graphics mode makes this drawing produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("start.png", "target/booksaloud-start.png")).getAbsoluteFile();
			// Creates the target directory if needed. The absolute path above makes sure a parent
			// exists even for a bare file name.
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("booksaloud: screen written to " + png);
		} finally {
			BooksaloudServer.stop();
		}
	}
}
