/*
 * Moves the schema from 21 to 22 by adding the nullable ratingText and sku columns to
 * books_item_presentation, which the 20→21 rebuild did not carry over, so every existing row gets
 * NULL in both.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AppDatabase_Migration_21_22 : Migration(21, 22) {
   override fun migrate(database: SupportSQLiteDatabase) {
      database.execSQL("ALTER TABLE `books_item_presentation` ADD `ratingText` TEXT DEFAULT NULL")
      database.execSQL("ALTER TABLE `books_item_presentation` ADD `sku` TEXT DEFAULT NULL")
   }
}
