/*
 * Describes the app's Room database schema at versions 19, 20, 21 and 22, and lists the migration
 * steps between them, using the Roomigrant model types SchemeInfo, TableInfo and IndexInfo. Each
 * private builder first creates a SchemeInfo for one version. It then creates one TableInfo per
 * table, holding that table's CREATE TABLE statement and its own index map, and adds unique-index
 * entries only after their table object exists. buildScheme gathers the four snapshots keyed by
 * version, and build returns the three consecutive steps 19→20, 20→21 and 21→22. Every call builds
 * fresh collections, and the only stored member is rule0.
 */
package ru.elretix.droid.shared.system.storage.database

import androidx.room.migration.Migration
import dev.matrix.roomigrant.model.IndexInfo
import dev.matrix.roomigrant.model.SchemeInfo
import dev.matrix.roomigrant.model.TableInfo

/**
 * ClassName is suppressed because the object name contains an underscore, which the Kotlin naming
 * inspection flags.
 */
@Suppress("CanBeVal", "ClassName")
object AppDatabase_Migrations {
    /**
     * Created once, when the object is first accessed, and exposed as a public val; nothing in
     * this object reads it.
     */
    val rule0: MigrationRules = MigrationRules()

    /**
     * Returns an Array, which suits Room's vararg addMigrations through the spread operator. The
     * steps link end to start (19→20, 20→21, 21→22), so a database at 19, 20 or 21 can reach 22 by
     * running the remaining steps in turn. For example, starting from 20 takes 20_21 and then
     * 21_22. A database older than 19 has no step in this list.
     */
    fun build(): Array<Migration> {
        // A new list is built on every call, so each caller gets its own array and never shares
        // one with another caller.
        val list = ArrayList<Migration>()
        list.add(AppDatabase_Migration_19_20)
        list.add(AppDatabase_Migration_20_21)
        list.add(AppDatabase_Migration_21_22)
        return list.toTypedArray()
    }

    /**
     * Each key must equal the version its SchemeInfo is built with, so map[19] holds
     * SchemeInfo(19, …). Keep these keys in step with the steps in build, so that both the start
     * and the end version of every step have a snapshot. Keys 19 to 22 cover both ends of all
     * three steps.
     */
    fun buildScheme(): Map<Int, SchemeInfo> {
        val map = HashMap<Int, SchemeInfo>()
        // Each builder runs anew here, so the four snapshots share no TableInfo or IndexInfo
        // objects.
        map[19] = buildSchemeInfo_19()
        map[20] = buildSchemeInfo_20()
        map[21] = buildSchemeInfo_21()
        map[22] = buildSchemeInfo_22()
        return map
    }

    /**
     * Version 19 snapshot: eight tables, including text_books_presentation_dao, which no later
     * snapshot lists, and without books_progress_dao; only epub_bookmarks carries an index.
     */
    private fun buildSchemeInfo_19(): SchemeInfo {
        val hashMap = HashMap<String, TableInfo>()
        // The table map goes into SchemeInfo while it is still empty, because every TableInfo
        // below takes schemeInfo as its parent. The scheme must therefore exist before any table,
        // and the tables are put into the map afterwards.
        val schemeInfo = SchemeInfo(19, hashMap)
        val hashMap2 = HashMap<String, IndexInfo>()
        // Each table gets its own fresh index map. For every table except epub_bookmarks that map
        // stays empty, meaning the table has no secondary index in that version.
        val tableInfo = TableInfo(schemeInfo, "books_chapters",
                "CREATE TABLE IF NOT EXISTS `books_chapters` (`bookId` INTEGER NOT NULL, `chapters` TEXT NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap2)
        // The map key repeats the table name passed to TableInfo, so a lookup by table name finds
        // this entry.
        hashMap["books_chapters"] = tableInfo
        val hashMap3 = HashMap<String, IndexInfo>()
        // In version 19, `reviews` is INTEGER NOT NULL and a nullable `feedback` column exists. In
        // version 20, `reviews` becomes nullable TEXT, `feedback` is gone and `reviewsCount` takes
        // the NOT NULL integer. The count grows from 25 to 29 columns: minus feedback, plus
        // reviewsCount, epubUrl, type, fragment and availableBySubscription.
        val tableInfo2 = TableInfo(schemeInfo, "books_presentation_dao",
                "CREATE TABLE IF NOT EXISTS `books_presentation_dao` (`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `price` TEXT NOT NULL, `size` TEXT NOT NULL, `duration` TEXT NOT NULL, `actors` TEXT, `description` TEXT NOT NULL, `sample` TEXT, `isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `feedback` TEXT, `isFeedbackWrote` INTEGER NOT NULL, `isCanBeAddedToSubscription` INTEGER NOT NULL, `purchasedMs` INTEGER, `files` TEXT, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, PRIMARY KEY(`id`))",
            hashMap3)
        hashMap["books_presentation_dao"] = tableInfo2
        val hashMap4 = HashMap<String, IndexInfo>()
        // Present only in version 19, with 20 columns. It shares most columns with
        // books_presentation_dao, adds epubUrl, and lacks hasText, duration, actors, sample,
        // purchasedMs and files.
        val tableInfo3 = TableInfo(schemeInfo, "text_books_presentation_dao",
                "CREATE TABLE IF NOT EXISTS `text_books_presentation_dao` (`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `size` TEXT NOT NULL, `price` TEXT NOT NULL, `description` TEXT NOT NULL, `isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `feedback` TEXT, `isFeedbackWrote` INTEGER NOT NULL, `isCanBeAddedToSubscription` INTEGER NOT NULL, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, `epubUrl` TEXT, PRIMARY KEY(`id`))",
            hashMap4)
        hashMap["text_books_presentation_dao"] = tableInfo3
        val hashMap5 = HashMap<String, IndexInfo>()
        // `index` is an SQL keyword, and the backtick quoting is what lets it serve as a column
        // name. This version has 16 columns; isNew, ratingText and sku are not yet listed.
        val tableInfo4 = TableInfo(schemeInfo, "books_item_presentation",
                "CREATE TABLE IF NOT EXISTS `books_item_presentation` (`bookId` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `actors` TEXT, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `price` TEXT NOT NULL, `index` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `purchasedMs` INTEGER, `type` TEXT NOT NULL, `isAvailable` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap5)
        hashMap["books_item_presentation"] = tableInfo4
        val hashMap6 = HashMap<String, IndexInfo>()
        // Unchanged in all four versions. Rows are keyed by their own id, and targetId is a plain
        // column with no constraint, so many bookmarks can share one targetId.
        val tableInfo5 = TableInfo(schemeInfo, "bookmarks_dao",
                "CREATE TABLE IF NOT EXISTS `bookmarks_dao` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `part` INTEGER NOT NULL, `chapter` INTEGER NOT NULL, `time` INTEGER NOT NULL, `timeString` TEXT NOT NULL, `targetId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap6)
        hashMap["bookmarks_dao"] = tableInfo5
        val hashMap7 = HashMap<String, IndexInfo>()
        // With bookId as the primary key, the table holds at most one history row per book, and a
        // second insert for the same bookId conflicts. The statement is identical in all four
        // versions.
        val tableInfo6 = TableInfo(schemeInfo, "playing_history",
                "CREATE TABLE IF NOT EXISTS `playing_history` (`bookId` INTEGER NOT NULL, `chapterPosition` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap7)
        hashMap["playing_history"] = tableInfo6
        val hashMap8 = HashMap<String, IndexInfo>()
        // Identical in all four versions; creation, author and progression are its only nullable
        // columns.
        val tableInfo7 = TableInfo(schemeInfo, "epub_books",
                "CREATE TABLE IF NOT EXISTS `epub_books` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `creation` INTEGER, `href` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `identifier` TEXT NOT NULL, `progression` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap8)
        hashMap["epub_books"] = tableInfo7
        val hashMap9 = HashMap<String, IndexInfo>()
        // 11 columns in version 19. Version 20 inserts bookTitle TEXT NOT NULL after bookId, and
        // its statement gives that column no DEFAULT.
        val tableInfo8 = TableInfo(schemeInfo, "epub_bookmarks",
                "CREATE TABLE IF NOT EXISTS `epub_bookmarks` (`id` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `title` TEXT NOT NULL, `bookId` INTEGER NOT NULL, `publicationId` TEXT NOT NULL, `resourceIndex` INTEGER NOT NULL, `resourceHref` TEXT NOT NULL, `resourceType` TEXT NOT NULL, `resourceTitle` TEXT NOT NULL, `location` TEXT NOT NULL, `locatorText` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap9)
        hashMap["epub_bookmarks"] = tableInfo8
        // The IndexInfo is created after tableInfo8 because it takes that table as its parent. It
        // is stored in hashMap9, the map already given to that table. The index is UNIQUE on
        // (bookId, location): a second bookmark for book 7 at the same location string violates
        // it, while the same location in book 8 is allowed.
        hashMap9["index_epub_bookmarks_bookId_location"] = IndexInfo(tableInfo8, "index_epub_bookmarks_bookId_location",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_epub_bookmarks_bookId_location` ON `epub_bookmarks` (`bookId`, `location`)")
        // The returned scheme reaches all eight tables through the map filled above.
        return schemeInfo
    }

    /**
     * Version 20 snapshot: text_books_presentation_dao is gone and books_progress_dao is new, so
     * the count stays at eight tables. Its statements match version 22 table for table.
     */
    private fun buildSchemeInfo_20(): SchemeInfo {
        val hashMap = HashMap<String, TableInfo>()
        val schemeInfo = SchemeInfo(20, hashMap)
        val hashMap2 = HashMap<String, IndexInfo>()
        val tableInfo = TableInfo(schemeInfo, "books_chapters",
                "CREATE TABLE IF NOT EXISTS `books_chapters` (`bookId` INTEGER NOT NULL, `chapters` TEXT NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap2)
        hashMap["books_chapters"] = tableInfo
        val hashMap3 = HashMap<String, IndexInfo>()
        // `type` enters here as TEXT NOT NULL, alongside the nullable epubUrl and fragment and the
        // NOT NULL availableBySubscription.
        val tableInfo2 = TableInfo(schemeInfo, "books_presentation_dao",
                "CREATE TABLE IF NOT EXISTS `books_presentation_dao` (`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `price` TEXT NOT NULL, `size` TEXT NOT NULL, `duration` TEXT NOT NULL, `actors` TEXT, `description` TEXT NOT NULL, `sample` TEXT, `isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `reviewsCount` INTEGER NOT NULL, `reviews` TEXT, `isFeedbackWrote` INTEGER NOT NULL, `isCanBeAddedToSubscription` INTEGER NOT NULL, `purchasedMs` INTEGER, `files` TEXT, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, `epubUrl` TEXT, `type` TEXT NOT NULL, `fragment` TEXT, `availableBySubscription` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap3)
        hashMap["books_presentation_dao"] = tableInfo2
        val hashMap4 = HashMap<String, IndexInfo>()
        // 19 columns: the version 19 set plus isNew (NOT NULL) and the nullable ratingText and
        // sku.
        val tableInfo3 = TableInfo(schemeInfo, "books_item_presentation",
                "CREATE TABLE IF NOT EXISTS `books_item_presentation` (`bookId` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `actors` TEXT, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `price` TEXT NOT NULL, `index` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `purchasedMs` INTEGER, `type` TEXT NOT NULL, `isAvailable` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `ratingText` TEXT, `sku` TEXT, PRIMARY KEY(`bookId`))",
            hashMap4)
        hashMap["books_item_presentation"] = tableInfo3
        val hashMap5 = HashMap<String, IndexInfo>()
        val tableInfo4 = TableInfo(schemeInfo, "bookmarks_dao",
                "CREATE TABLE IF NOT EXISTS `bookmarks_dao` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `part` INTEGER NOT NULL, `chapter` INTEGER NOT NULL, `time` INTEGER NOT NULL, `timeString` TEXT NOT NULL, `targetId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap5)
        hashMap["bookmarks_dao"] = tableInfo4
        val hashMap6 = HashMap<String, IndexInfo>()
        val tableInfo5 = TableInfo(schemeInfo, "playing_history",
                "CREATE TABLE IF NOT EXISTS `playing_history` (`bookId` INTEGER NOT NULL, `chapterPosition` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap6)
        hashMap["playing_history"] = tableInfo5
        val hashMap7 = HashMap<String, IndexInfo>()
        val tableInfo6 = TableInfo(schemeInfo, "epub_books",
                "CREATE TABLE IF NOT EXISTS `epub_books` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `creation` INTEGER, `href` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `identifier` TEXT NOT NULL, `progression` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap7)
        hashMap["epub_books"] = tableInfo6
        val hashMap8 = HashMap<String, IndexInfo>()
        val tableInfo7 = TableInfo(schemeInfo, "epub_bookmarks",
                "CREATE TABLE IF NOT EXISTS `epub_bookmarks` (`id` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `title` TEXT NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `publicationId` TEXT NOT NULL, `resourceIndex` INTEGER NOT NULL, `resourceHref` TEXT NOT NULL, `resourceType` TEXT NOT NULL, `resourceTitle` TEXT NOT NULL, `location` TEXT NOT NULL, `locatorText` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap8)
        hashMap["epub_bookmarks"] = tableInfo7
        // Same unique index definition as in version 19, attached to this version's epub_bookmarks
        // TableInfo.
        hashMap8["index_epub_bookmarks_bookId_location"] = IndexInfo(tableInfo7, "index_epub_bookmarks_bookId_location",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_epub_bookmarks_bookId_location` ON `epub_bookmarks` (`bookId`, `location`)")
        val hashMap9 = HashMap<String, IndexInfo>()
        // New in version 20: one progress row per bookId, with imageUrl as the only nullable
        // column.
        val tableInfo8 = TableInfo(schemeInfo, "books_progress_dao",
                "CREATE TABLE IF NOT EXISTS `books_progress_dao` (`bookId` INTEGER NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, `fullTime` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap9)
        hashMap["books_progress_dao"] = tableInfo8
        return schemeInfo
    }

    /**
     * Version 21 snapshot: identical to version 20 except for books_item_presentation, which lacks
     * ratingText and sku.
     */
    private fun buildSchemeInfo_21(): SchemeInfo {
        val hashMap = HashMap<String, TableInfo>()
        val schemeInfo = SchemeInfo(21, hashMap)
        val hashMap2 = HashMap<String, IndexInfo>()
        // books_chapters stays a two-column table keyed by bookId in every version, with all
        // chapters of a book held in one NOT NULL TEXT value.
        val tableInfo = TableInfo(schemeInfo, "books_chapters",
                "CREATE TABLE IF NOT EXISTS `books_chapters` (`bookId` INTEGER NOT NULL, `chapters` TEXT NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap2)
        hashMap["books_chapters"] = tableInfo
        val hashMap3 = HashMap<String, IndexInfo>()
        val tableInfo2 = TableInfo(schemeInfo, "books_presentation_dao",
                "CREATE TABLE IF NOT EXISTS `books_presentation_dao` (`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `price` TEXT NOT NULL, `size` TEXT NOT NULL, `duration` TEXT NOT NULL, `actors` TEXT, `description` TEXT NOT NULL, `sample` TEXT, `isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `reviewsCount` INTEGER NOT NULL, `reviews` TEXT, `isFeedbackWrote` INTEGER NOT NULL, `isCanBeAddedToSubscription` INTEGER NOT NULL, `purchasedMs` INTEGER, `files` TEXT, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, `epubUrl` TEXT, `type` TEXT NOT NULL, `fragment` TEXT, `availableBySubscription` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap3)
        hashMap["books_presentation_dao"] = tableInfo2
        val hashMap4 = HashMap<String, IndexInfo>()
        // 17 columns: isNew stays, but ratingText and sku are not listed in this version; version
        // 22 lists them again.
        val tableInfo3 = TableInfo(schemeInfo, "books_item_presentation",
                "CREATE TABLE IF NOT EXISTS `books_item_presentation` (`bookId` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `actors` TEXT, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `price` TEXT NOT NULL, `index` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `purchasedMs` INTEGER, `type` TEXT NOT NULL, `isAvailable` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap4)
        hashMap["books_item_presentation"] = tableInfo3
        val hashMap5 = HashMap<String, IndexInfo>()
        val tableInfo4 = TableInfo(schemeInfo, "bookmarks_dao",
                "CREATE TABLE IF NOT EXISTS `bookmarks_dao` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `part` INTEGER NOT NULL, `chapter` INTEGER NOT NULL, `time` INTEGER NOT NULL, `timeString` TEXT NOT NULL, `targetId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap5)
        hashMap["bookmarks_dao"] = tableInfo4
        val hashMap6 = HashMap<String, IndexInfo>()
        val tableInfo5 = TableInfo(schemeInfo, "playing_history",
                "CREATE TABLE IF NOT EXISTS `playing_history` (`bookId` INTEGER NOT NULL, `chapterPosition` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap6)
        hashMap["playing_history"] = tableInfo5
        val hashMap7 = HashMap<String, IndexInfo>()
        val tableInfo6 = TableInfo(schemeInfo, "epub_books",
                "CREATE TABLE IF NOT EXISTS `epub_books` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `creation` INTEGER, `href` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `identifier` TEXT NOT NULL, `progression` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap7)
        hashMap["epub_books"] = tableInfo6
        val hashMap8 = HashMap<String, IndexInfo>()
        val tableInfo7 = TableInfo(schemeInfo, "epub_bookmarks",
                "CREATE TABLE IF NOT EXISTS `epub_bookmarks` (`id` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `title` TEXT NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `publicationId` TEXT NOT NULL, `resourceIndex` INTEGER NOT NULL, `resourceHref` TEXT NOT NULL, `resourceType` TEXT NOT NULL, `resourceTitle` TEXT NOT NULL, `location` TEXT NOT NULL, `locatorText` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap8)
        hashMap["epub_bookmarks"] = tableInfo7
        hashMap8["index_epub_bookmarks_bookId_location"] = IndexInfo(tableInfo7, "index_epub_bookmarks_bookId_location",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_epub_bookmarks_bookId_location` ON `epub_bookmarks` (`bookId`, `location`)")
        val hashMap9 = HashMap<String, IndexInfo>()
        val tableInfo8 = TableInfo(schemeInfo, "books_progress_dao",
                "CREATE TABLE IF NOT EXISTS `books_progress_dao` (`bookId` INTEGER NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, `fullTime` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap9)
        hashMap["books_progress_dao"] = tableInfo8
        return schemeInfo
    }

    /**
     * Version 22 snapshot, the highest built here. Its statements match version 20, including
     * ratingText and sku in books_item_presentation.
     */
    private fun buildSchemeInfo_22(): SchemeInfo {
        val hashMap = HashMap<String, TableInfo>()
        val schemeInfo = SchemeInfo(22, hashMap)
        val hashMap2 = HashMap<String, IndexInfo>()
        val tableInfo = TableInfo(schemeInfo, "books_chapters",
                "CREATE TABLE IF NOT EXISTS `books_chapters` (`bookId` INTEGER NOT NULL, `chapters` TEXT NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap2)
        hashMap["books_chapters"] = tableInfo
        val hashMap3 = HashMap<String, IndexInfo>()
        val tableInfo2 = TableInfo(schemeInfo, "books_presentation_dao",
                "CREATE TABLE IF NOT EXISTS `books_presentation_dao` (`id` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `rating` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `price` TEXT NOT NULL, `size` TEXT NOT NULL, `duration` TEXT NOT NULL, `actors` TEXT, `description` TEXT NOT NULL, `sample` TEXT, `isLiked` INTEGER NOT NULL, `likesCount` INTEGER NOT NULL, `reviewsCount` INTEGER NOT NULL, `reviews` TEXT, `isFeedbackWrote` INTEGER NOT NULL, `isCanBeAddedToSubscription` INTEGER NOT NULL, `purchasedMs` INTEGER, `files` TEXT, `canBeGifted` INTEGER NOT NULL, `keywords` TEXT, `epubUrl` TEXT, `type` TEXT NOT NULL, `fragment` TEXT, `availableBySubscription` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap3)
        hashMap["books_presentation_dao"] = tableInfo2
        val hashMap4 = HashMap<String, IndexInfo>()
        // ratingText and sku are both nullable TEXT, the same definition they had in version 20,
        // so the 21→22 step has to bring these two columns back.
        val tableInfo3 = TableInfo(schemeInfo, "books_item_presentation",
                "CREATE TABLE IF NOT EXISTS `books_item_presentation` (`bookId` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `authors` TEXT NOT NULL, `actors` TEXT, `rating` INTEGER NOT NULL, `reviews` INTEGER NOT NULL, `hasAudio` INTEGER NOT NULL, `hasText` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `price` TEXT NOT NULL, `index` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `purchasedMs` INTEGER, `type` TEXT NOT NULL, `isAvailable` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `ratingText` TEXT, `sku` TEXT, PRIMARY KEY(`bookId`))",
            hashMap4)
        hashMap["books_item_presentation"] = tableInfo3
        val hashMap5 = HashMap<String, IndexInfo>()
        val tableInfo4 = TableInfo(schemeInfo, "bookmarks_dao",
                "CREATE TABLE IF NOT EXISTS `bookmarks_dao` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `part` INTEGER NOT NULL, `chapter` INTEGER NOT NULL, `time` INTEGER NOT NULL, `timeString` TEXT NOT NULL, `targetId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            hashMap5)
        hashMap["bookmarks_dao"] = tableInfo4
        val hashMap6 = HashMap<String, IndexInfo>()
        val tableInfo5 = TableInfo(schemeInfo, "playing_history",
                "CREATE TABLE IF NOT EXISTS `playing_history` (`bookId` INTEGER NOT NULL, `chapterPosition` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap6)
        hashMap["playing_history"] = tableInfo5
        val hashMap7 = HashMap<String, IndexInfo>()
        val tableInfo6 = TableInfo(schemeInfo, "epub_books",
                "CREATE TABLE IF NOT EXISTS `epub_books` (`id` INTEGER NOT NULL, `url` TEXT NOT NULL, `creation` INTEGER, `href` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT, `identifier` TEXT NOT NULL, `progression` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap7)
        hashMap["epub_books"] = tableInfo6
        val hashMap8 = HashMap<String, IndexInfo>()
        val tableInfo7 = TableInfo(schemeInfo, "epub_bookmarks",
                "CREATE TABLE IF NOT EXISTS `epub_bookmarks` (`id` INTEGER NOT NULL, `creation` INTEGER NOT NULL, `title` TEXT NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `publicationId` TEXT NOT NULL, `resourceIndex` INTEGER NOT NULL, `resourceHref` TEXT NOT NULL, `resourceType` TEXT NOT NULL, `resourceTitle` TEXT NOT NULL, `location` TEXT NOT NULL, `locatorText` TEXT NOT NULL, PRIMARY KEY(`id`))",
            hashMap8)
        hashMap["epub_bookmarks"] = tableInfo7
        // The unique (bookId, location) index is the only index in the version 22 scheme, the same
        // as in versions 19 to 21.
        hashMap8["index_epub_bookmarks_bookId_location"] = IndexInfo(tableInfo7, "index_epub_bookmarks_bookId_location",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_epub_bookmarks_bookId_location` ON `epub_bookmarks` (`bookId`, `location`)")
        val hashMap9 = HashMap<String, IndexInfo>()
        // Unchanged since version 20: keyed by bookId, with fullTime and totalDuration as NOT NULL
        // integers and `type` as NOT NULL text.
        val tableInfo8 = TableInfo(schemeInfo, "books_progress_dao",
                "CREATE TABLE IF NOT EXISTS `books_progress_dao` (`bookId` INTEGER NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, `fullTime` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, PRIMARY KEY(`bookId`))",
            hashMap9)
        hashMap["books_progress_dao"] = tableInfo8
        // The scheme returned here is the target that every step chain in build ends at.
        return schemeInfo
    }
}
