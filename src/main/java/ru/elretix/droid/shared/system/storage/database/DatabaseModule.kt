/*
 * Builds a Koin module that opens the app database and registers it, along with each of its DAO
 * accessors, as singletons so that other code can inject the DAOs by interface type.
 */
package ru.elretix.droid.shared.system.storage.database

import android.content.Context
import org.koin.dsl.module
import ru.elretix.droid.shared.system.storage.database.dao.BookmarksDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksItemPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPlayingHistoryDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.ChaptersDao
import ru.elretix.droid.shared.system.storage.database.dao.EpubBooksDao
import ru.elretix.droid.shared.system.storage.database.dao.ProgressBooksDao

fun databaseModule(context: Context) = module {
    // Opened eagerly when databaseModule runs, not on first injection, so every single definition
    // below shares this one instance.
    val database = AppDatabase.newInstance(context)

    // Registered under AppDatabase's own type.
    single { database }
    single<BooksPresentationDao> { database.booksPresentationDao() }
    single<BooksItemPresentationDao> { database.booksItemPresentationDao() }
    single<ChaptersDao> { database.chaptersDao() }
    single<BookmarksDao> { database.bookmarksDao() }
    single<BooksPlayingHistoryDao> { database.playingHistoryDao() }
    single<EpubBooksDao> { database.epubBooksDao() }
    single<ProgressBooksDao> { database.progressBooksDao() }
}
