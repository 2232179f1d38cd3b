package ru.elrebex.booksaloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.jobs.Jobs;

/**
 * The start command of the older version (README): starts the stand-in server, launches the
 * program's hub LibraryActivity under Robolectric, prints the texts of its visible views and
 * writes a PNG of the screen to target/booksaloud-start.png. Run only with -Dstart=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBooksaloud {

	@Test
	public void start() throws Exception {
		BooksaloudServer.start();
		try {
			Jobs.reset();
			LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
			long settle = System.currentTimeMillis() + 1500;
			Jobs.await("the screen to settle", () -> System.currentTimeMillis() > settle);
			System.out.println("booksaloud: " + activity.getClass().getSimpleName() + " shows:");
			for (String text : Jobs.texts(activity)) {
				System.out.println("  " + text);
			}
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/booksaloud-start.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("booksaloud: screen written to " + png);
		} finally {
			BooksaloudServer.stop();
		}
	}
}
