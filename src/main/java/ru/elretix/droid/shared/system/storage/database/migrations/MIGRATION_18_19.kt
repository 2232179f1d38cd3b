/*
 * Moves the schema from version 18 to 19 by adding an isAvailable integer flag to three book
 * tables.
 */
package ru.elretix.droid.shared.system.storage.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_18_19 = object : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL with DEFAULT 1 fills every existing row with 1, so rows written before the
        // upgrade satisfy the constraint.
        database.execSQL(
            "ALTER TABLE books_presentation_dao " +
                    "ADD COLUMN isAvailable INTEGER DEFAULT 1 NOT NULL"
        )
        database.execSQL(
            "ALTER TABLE text_books_presentation_dao " +
                "ADD COLUMN isAvailable INTEGER DEFAULT 1 NOT NULL"
        )

        database.execSQL(
            "ALTER TABLE books_item_presentation " +
            "ADD COLUMN isAvailable INTEGER DEFAULT 1 NOT NULL"
        )
    }
}
