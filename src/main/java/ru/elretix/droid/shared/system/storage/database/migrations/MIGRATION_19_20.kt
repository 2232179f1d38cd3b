/*
 * Moves the schema from version 19 to 20. It renames and adds columns in books_presentation_dao,
 * adds a column to books_item_presentation and drops text_books_presentation_dao. The statements
 * run in the listed order against the version 19 layout.
 */
package ru.elretix.droid.shared.system.storage.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_19_20 = object : Migration(19, 20) {
    // The reviews column is renamed away first to free its name, so that feedback can then become
    // reviews; the reverse order would fail on a duplicate column name.
    override fun migrate(database: SupportSQLiteDatabase) {
        //переименование reviews в reviewsCount
        database.execSQL(
            "ALTER TABLE books_presentation_dao " +
                    "RENAME COLUMN reviews TO reviewsCount"
        )
        //переименование feedback в reviews
        database.execSQL(
            "ALTER TABLE books_presentation_dao " +
                    "RENAME COLUMN feedback TO reviews"
        )
        //добавление колонки epubUrl
        database.execSQL(
            "ALTER TABLE books_presentation_dao " +
                    "ADD COLUMN epubUrl TEXT DEFAULT null"
        )
        //добавление колонки new
        database.execSQL(
            "ALTER TABLE books_item_presentation " +
                    "ADD COLUMN new BOOL DEFAULT 'false'"
        )
        //добавление колонки type
        database.execSQL(
            "ALTER TABLE books_presentation_dao " +
                    "ADD COLUMN type TEXT DEFAULT 'AUDIO' NOT NULL"
        )
        //удаление text_books_presentation_dao
        database.execSQL(
            "DROP TABLE text_books_presentation_dao"
        )
    }
}
