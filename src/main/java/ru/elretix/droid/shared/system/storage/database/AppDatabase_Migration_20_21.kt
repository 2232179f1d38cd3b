/*
 * Moves the schema from 20 to 21 by first running a hook and then rebuilding
 * books_item_presentation through a copy table with a fixed set of 17 columns. Rows keep their
 * values for every listed column. Columns outside that list, such as ratingText and sku added in
 * 19→20, are not copied and disappear with the old table; 21→22 later adds them back empty.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AppDatabase_Migration_20_21 : Migration(20, 21) {
   override fun migrate(database: SupportSQLiteDatabase) {
      // Runs before any table change here, with the same from and to versions this migration
      // declares, so anything it does sees the table as it was at version 20.
      AppDatabase_Migrations.rule0.migrate_20_21_before(database, 20, 21)
      database.execSQL(
         "CREATE TABLE IF NOT EXISTS `books_item_presentation_MERGE_TABLE` (" +
            "`bookId` INTEGER NOT NULL, " +
            "`imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, " +
            "`authors` TEXT NOT NULL, " +
            "`actors` TEXT, " +
            "`rating` INTEGER NOT NULL, " +
            "`reviews` INTEGER NOT NULL, " +
            "`hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, " +
            "`isPurchased` INTEGER NOT NULL, `price` TEXT NOT NULL, " +
            "`index` INTEGER NOT NULL, " +
            "`isLiked` INTEGER NOT NULL, " +
            "`purchasedMs` INTEGER, " +
            "`type` TEXT NOT NULL, " +
            "`isAvailable` INTEGER NOT NULL, " +
            "`isNew` INTEGER NOT NULL, " +
            "PRIMARY KEY(`bookId`)" +
         ")"
      )
      // The insert names the same columns in the same order as the select. Each of them must exist
      // in the old table, or the statement fails and the migration throws. `index` is quoted with
      // backticks because it is an SQL keyword.
      database.execSQL(
         "INSERT INTO `books_item_presentation_MERGE_TABLE` " +
            "(`bookId`,`imageUrl`,`title`,`authors`,`actors`,`rating`,`reviews`," +
            "`hasAudio`,`hasText`,`isPurchased`," +
            "`price`,`index`,`isLiked`,`purchasedMs`,`type`,`isAvailable`,`isNew`) " +
         "SELECT `books_item_presentation`.`bookId`," +
            "`books_item_presentation`.`imageUrl`," +
            "`books_item_presentation`.`title`," +
            "`books_item_presentation`.`authors`," +
            "`books_item_presentation`.`actors`," +
            "`books_item_presentation`.`rating`," +
            "`books_item_presentation`.`reviews`," +
            "`books_item_presentation`.`hasAudio`," +
            "`books_item_presentation`.`hasText`," +
            "`books_item_presentation`.`isPurchased`," +
            "`books_item_presentation`.`price`," +
            "`books_item_presentation`.`index`," +
            "`books_item_presentation`.`isLiked`," +
            "`books_item_presentation`.`purchasedMs`," +
            "`books_item_presentation`.`type`," +
            "`books_item_presentation`.`isAvailable`," +
            "`books_item_presentation`.`isNew` " +
         "FROM `books_item_presentation`"
      )
      // Drop, then rename, so the rebuilt table ends up under the name Room expects.
      database.execSQL("DROP TABLE IF EXISTS `books_item_presentation`")
      database.execSQL(
         "ALTER TABLE `books_item_presentation_MERGE_TABLE` " +
            "RENAME TO `books_item_presentation`"
      )
   }
}
