/*
 * Declares the Room database over eight entity tables at schema version 22 and exposes one DAO
 * accessor per table group, which Room implements in generated code. newInstance opens it with the
 * 18→19 migration and the array from AppDatabase_Migrations.build() registered. On an upgrade,
 * Room chains those steps from the stored version up to DB_VERSION.
 */
package ru.elretix.droid.shared.system.storage.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookLocalModel
import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.EpubBook
import ru.elretix.droid.shared.entity.EpubBookmark
import ru.elretix.droid.shared.entity.LocalChapters
import ru.elretix.droid.shared.entity.SavedPlayedBook
import ru.elretix.droid.shared.system.storage.database.dao.BookmarksDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksItemPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPlayingHistoryDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.ChaptersDao
import ru.elretix.droid.shared.system.storage.database.dao.EpubBooksDao
import ru.elretix.droid.shared.system.storage.database.dao.ProgressBooksDao
import ru.elretix.droid.shared.system.storage.database.migrations.MIGRATION_18_19

@Database(
   entities = [BookProgressModel::class,
      BookLocalModel::class,
      BookItemNetwork::class,
      SavedPlayedBook::class,
      BookmarkPresentation::class,
      LocalChapters::class,
      EpubBook::class, EpubBookmark::class],
   version = AppDatabase.DB_VERSION
)
/**
 * Lets Room store the list, enum and object fields of the entities as TEXT through the methods of
 * DatabaseConverters.
 */
@TypeConverters(DatabaseConverters::class)
abstract class AppDatabase : RoomDatabase() {
   companion object {
      /**
       * Any change to the entity classes needs this raised by one, plus a Migration for the new
       * step. For example, a device on 20 must find both 20→21 and 21→22, otherwise the
       * destructive fallback below applies.
       */
      const val DB_VERSION = 22
      private const val DB_NAME = "elretix-local-db"

      fun newInstance(context: Context): AppDatabase =
         Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
            .addMigrations(MIGRATION_18_19)
            .addMigrations(*AppDatabase_Migrations.build())
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .build()
   }

   abstract fun progressBooksDao(): ProgressBooksDao
   abstract fun booksPresentationDao(): BooksPresentationDao
   abstract fun booksItemPresentationDao(): BooksItemPresentationDao
   abstract fun playingHistoryDao(): BooksPlayingHistoryDao
   abstract fun bookmarksDao(): BookmarksDao
   abstract fun chaptersDao(): ChaptersDao
   abstract fun epubBooksDao(): EpubBooksDao
}
