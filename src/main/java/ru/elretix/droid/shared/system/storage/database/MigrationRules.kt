/*
 * Holds raw SQL migration steps run against a SupportSQLiteDatabase during schema upgrades.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationRules {

    /** 20 -> 21
     *
     *  creates the books progress table
     */
    fun migrate_20_21_before(db: SupportSQLiteDatabase, version1: Int, version2: Int) {

        // IF NOT EXISTS makes a rerun harmless; only imageUrl may be null, and bookId alone is the
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `books_progress_dao` (`bookId` INTEGER NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, `fullTime` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, PRIMARY KEY(`bookId`))")
    }
}
