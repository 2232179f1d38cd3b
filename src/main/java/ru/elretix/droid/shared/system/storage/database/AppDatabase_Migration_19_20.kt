/*
 * Moves the schema from version 19 to 20 in one ordered run of SQL. It creates the progress table,
 * rebuilds the book presentation table through a copy table, adds columns to the item presentation
 * and EPUB bookmark tables, and drops an old text presentation table. The rebuild is needed
 * because the new presentation table adds NOT NULL columns and changes reviews to TEXT, which
 * ALTER TABLE cannot do in place. Each step relies on the one before it, so the copy must finish
 * before the old table is dropped and the copy renamed.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AppDatabase_Migration_19_20 : Migration(19, 20) {
   override fun migrate(database: SupportSQLiteDatabase) {
      // IF NOT EXISTS keeps this from failing when the table is already present. Its columns must
      // match what Room expects for the progress entity at version 20, or Room's schema check
      // fails once migrate returns.
      database.execSQL(
         "CREATE TABLE IF NOT EXISTS `books_progress_dao` (" +
            "`bookId` INTEGER NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, " +
            "`fullTime` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, " +
            "PRIMARY KEY(`bookId`)" +
         ")"
      )
      database.execSQL(
         "CREATE TABLE IF NOT EXISTS `books_presentation_dao_MERGE_TABLE` (" +
            "`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, " +
            "`authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, " +
            "`hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, " +
            "`price` TEXT NOT NULL, `size` TEXT NOT NULL, `duration` TEXT NOT NULL, " +
            "`actors` TEXT, `description` TEXT NOT NULL, `sample` TEXT, " +
            "`isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, " +
            "`reviewsCount` INTEGER NOT NULL, `reviews` TEXT, `isFeedbackWrote` INTEGER NOT NULL, " +
            "`isCanBeAddedToSubscription` INTEGER NOT NULL, " +
            "`purchasedMs` INTEGER, `files` TEXT, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, `epubUrl` TEXT, `type` TEXT NOT NULL, `fragment` TEXT, `availableBySubscription` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`)" +
         ")"
      )
      // Columns are matched by position, not by name. The first 23 come from the old table; then
      // reviewsCount gets 0, epubUrl NULL, type an empty text, fragment NULL,
      // availableBySubscription 0, and reviews the old value cast to TEXT. Reordering either list
      // without the other silently shifts values into the wrong columns.
      database.execSQL(
         "INSERT INTO `books_presentation_dao_MERGE_TABLE` " +
            "(`id`,`imageUrl`,`title`,`authors`,`rating`,`hasAudio`,`hasText`,`isPurchased`,`isAvailable`," +
            "`price`,`size`,`duration`,`actors`,`description`,`sample`,`isLiked`,`likesCount`," +
            "`isFeedbackWrote`,`isCanBeAddedToSubscription`,`purchasedMs`,`files`," +
            "`canBeGifted`,`keywords`,`reviewsCount`,`epubUrl`,`type`,`fragment`,`availableBySubscription`,`reviews`) " +
         "SELECT `books_presentation_dao`.`id`,`books_presentation_dao`.`imageUrl`," +
            "`books_presentation_dao`.`title`,`books_presentation_dao`.`authors`," +
            "`books_presentation_dao`.`rating`,`books_presentation_dao`.`hasAudio`," +
            "`books_presentation_dao`.`hasText`,`books_presentation_dao`.`isPurchased`," +
            "`books_presentation_dao`.`isAvailable`,`books_presentation_dao`.`price`," +
            "`books_presentation_dao`.`size`,`books_presentation_dao`.`duration`," +
            "`books_presentation_dao`.`actors`,`books_presentation_dao`.`description`," +
            "`books_presentation_dao`.`sample`,`books_presentation_dao`.`isLiked`," +
            "`books_presentation_dao`.`likesCount`,`books_presentation_dao`.`isFeedbackWrote`," +
            "`books_presentation_dao`.`isCanBeAddedToSubscription`,`books_presentation_dao`.`purchasedMs`," +
            "`books_presentation_dao`.`files`,`books_presentation_dao`.`canBeGifted`," +
            "`books_presentation_dao`.`keywords`," +
            "0,NULL,'',NULL,0,CAST(`books_presentation_dao`.`reviews` AS TEXT) " +
         "FROM `books_presentation_dao`"
      )
      // Dropping only after the copy keeps the old rows until they are in the new table; the
      // rename then gives the copy the name Room looks up.
      database.execSQL("DROP TABLE IF EXISTS `books_presentation_dao`")
      database.execSQL(
         "ALTER TABLE `books_presentation_dao_MERGE_TABLE` " +
            "RENAME TO `books_presentation_dao`"
      )
      // SQLite refuses to add a NOT NULL column without a non-null default, so existing rows start
      // with isNew = 0.
      database.execSQL(
         "ALTER TABLE `books_item_presentation` " +
            "ADD `isNew` INTEGER NOT NULL DEFAULT 0"
      )
      // ratingText and sku are nullable, so old rows read back as NULL. The 20→21 rebuild later
      // leaves both columns out again.
      database.execSQL(
         "ALTER TABLE `books_item_presentation` " +
            "ADD `ratingText` TEXT DEFAULT NULL"
      )
      database.execSQL(
         "ALTER TABLE `books_item_presentation` " +
            "ADD `sku` TEXT DEFAULT NULL"
      )
      // Existing bookmarks get an empty bookTitle, since a NOT NULL column added to filled rows
      // needs a default.
      database.execSQL(
         "ALTER TABLE `epub_bookmarks` " +
            "ADD `bookTitle` TEXT NOT NULL DEFAULT ''"
      )
      // IF EXISTS makes this a no-op where the table was never created.
      database.execSQL("DROP TABLE IF EXISTS `text_books_presentation_dao`")
   }
}
