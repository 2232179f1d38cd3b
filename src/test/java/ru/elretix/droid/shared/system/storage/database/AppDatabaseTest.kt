/*
 * Checks the Room database in two ways under Robolectric. The first test builds an in-memory
 * AppDatabase, writes one row through each DAO and compares the read-back value with equals, so
 * any field the entity mapping drops or changes fails the test. The second test writes a database
 * file at version 19 by hand from the schema AppDatabase_Migrations keeps for that version. It
 * then opens the file through AppDatabase.newInstance so the migrations run, and checks both the
 * kept row and the new version number.
 */
package ru.elretix.droid.shared.system.storage.database

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.AndroidPrice
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookLocalModel
import ru.elretix.droid.shared.entity.BookPart
import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.CurrentPrice
import ru.elretix.droid.shared.entity.EpubBook
import ru.elretix.droid.shared.entity.EpubBookmark
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.entity.LocalChapters
import ru.elretix.droid.shared.entity.OriginalPrice
import ru.elretix.droid.shared.entity.Prices
import ru.elretix.droid.shared.entity.SavedPlayedBook

/** The local database: every DAO reads back what it wrote, and a version 19 file migrates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Shared by the entities below; they are compared by equals, so the read-back copy must carry
     * an equal Prices.
     */
    private val price = Prices(AndroidPrice(CurrentPrice("sku", 1f, 99f), OriginalPrice(1f, 99f)))

    @Test
    fun `each dao reads back what was written`() = runBlocking {
        // An in-memory database starts empty on every run and never touches the named file that
        // the second test uses.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val book = BookLocalModel(
            5, "img", "Title", listOf(IdName(1, "Author")), 4, true, false, true, true, price, "1 MB",
            "1:00", null, "text", null, false, 2, 3, emptyList(), false, false, null, null, false, null, null,
            BookContentType.AUDIO, null
        )
        db.booksPresentationDao().put(book)
        // The read is keyed by both id and content type, 5 and AUDIO here, the same values that
        // were written.
        assertEquals(book, db.booksPresentationDao().get(5, BookContentType.AUDIO))
        val item = BookItemNetwork(
            7, "img", "Item", emptyList(), null, 5, 1, true, true, false, price, 0, false,
            type = Constants.TargetType.Audiobook, isAvailable = true, sku = "sku"
        )
        db.booksItemPresentationDao().put(listOf(item))
        assertEquals(item, db.booksItemPresentationDao().get(7))
        val chapters = LocalChapters(5, listOf(BookPart(1, "Part", emptyList())))
        db.chaptersDao().put(chapters)
        assertEquals(chapters, db.chaptersDao().getByBookId(5))
        val bookmark = BookmarkPresentation(9, "Mark", 1, 2, 30, "0:30", 5)
        db.bookmarksDao().insert(listOf(bookmark))
        assertEquals(listOf(bookmark), db.bookmarksDao().get(5))
        db.playingHistoryDao().insert(SavedPlayedBook(5, 2, 3000L))
        assertEquals(SavedPlayedBook(5, 2, 3000L), db.playingHistoryDao().get(5))
        db.epubBooksDao().insertBook(EpubBook(5, "url", 1L, "/f.epub", "T", "A", "id", "{}", "epub"))
        // The progression is saved by book id 5 but read back by url, so both keys must reach the
        // same row.
        db.epubBooksDao().saveProgression("{\"p\":1}", 5)
        assertEquals("{\"p\":1}", db.epubBooksDao().get("url")?.progression)
        val mark = EpubBookmark(1, 2L, "T", 5, "Book", "id", 0, "/c.html", "text/html", "C", "{}", "{}")
        db.epubBooksDao().insertBookmark(mark)
        assertEquals(listOf(mark), db.epubBooksDao().getBookmarksForBook(5))
        val progress = BookProgressModel(5, Constants.TargetType.Audiobook, null, 10L, 60L)
        // deleteAndInsert replaces what the table holds; observe().first() takes the current list
        // from the flow once and stops collecting.
        db.progressBooksDao().deleteAndInsert(listOf(progress))
        assertEquals(listOf(progress), db.progressBooksDao().observe().first())
        db.close()
    }

    @Test
    fun `a version 19 file migrates to the current version and keeps its rows`() = runBlocking {
        // getValue throws if version 19 is missing from the stored schemas, which stops the test
        // before any file is written.
        val scheme = AppDatabase_Migrations.buildScheme().getValue(19)
        // The file name has to be the one newInstance opens; otherwise Room would create a fresh
        // database, and the row check below would fail.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name("elretix-local-db")
            .callback(object : SupportSQLiteOpenHelper.Callback(19) {
                // Each table is created first and then its indices, from the stored create
                // statements, so the file gets the version 19 layout without going through Room.
                override fun onCreate(db: SupportSQLiteDatabase) = scheme.tables.values.forEach { table ->
                    db.execSQL(table.createSql)
                    table.indices.values.forEach { db.execSQL(it.createSql) }
                }
                // No upgrade work, because this helper only ever creates the file at version 19.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            }).build()
        FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase.apply {
            val price = "{\"android\":{\"current\":{\"sku\":\"s\",\"usd\":1,\"rur\":99},\"original\":{\"usd\":1,\"rur\":99}}}"
            // Placeholders are positional: 25 values that must follow the version 19 column order
            // exactly, with the price as the JSON text the column holds.
            execSQL(
                "INSERT INTO books_presentation_dao VALUES (${List(25) { "?" }.joinToString()})",
                arrayOf(5, "img", "Title", "[]", 4, 7, 1, 0, 1, 1, price, "1 MB", "1:00", null, "text", null, 0, 2,
                    null, 0, 0, null, "null", 0, null)
            )
            // Closed before newInstance opens the same file, so Room finds version 19 on disk and
            // migrates it.
            close()
        }

        val db = AppDatabase.newInstance(context)
        assertEquals(listOf("Title"), db.booksPresentationDao().get().map { it.title })
        // After opening, the file reports the current DB_VERSION, which proves the migrations ran
        // all the way through.
        assertEquals(AppDatabase.DB_VERSION, db.openHelper.readableDatabase.version)
        db.close()
    }
}
