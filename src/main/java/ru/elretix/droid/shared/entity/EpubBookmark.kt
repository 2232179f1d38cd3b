/*
 * Stores a bookmark as a Room row in epub_bookmarks, with at most one row per bookId and location
 * pair, and rebuilds a Readium Locator from its columns on demand.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * Entity for represent bookmark's info.
 */
@Entity(tableName = "epub_bookmarks", indices = [Index(value = ["bookId", "location"], unique = true)])
data class EpubBookmark(
    @PrimaryKey var id: Int,
    var creation: Long,
    val title: String,
    val bookId: Int,
    val bookTitle: String,
    val publicationId: String,
    val resourceIndex: Long,
    val resourceHref: String,
    val resourceType: String,
    val resourceTitle: String,
    val location: String,
    val locatorText: String
) {
    /**
     * A new Locator is built on each access. The location and locatorText columns hold JSON text,
     * and JSONObject throws if either is not valid JSON.
     */
    val locator: Locator get() = Locator(
        href = resourceHref,
        type = resourceType,
        title = resourceTitle,
        locations = Locator.Locations.fromJSON(JSONObject(location)),
        text = Locator.Text.fromJSON(JSONObject(locatorText))
    )
}
