/*
 * Turns the media session metadata of the playing chapter into a plain record, taking the ids from
 * the custom long keys named by the bundle constants.
 */
package ru.elretix.droid.shared.entity

import android.support.v4.media.MediaMetadataCompat

data class PlayingMetadata(
    val chapterId: Int,
    val bookId: Int,
    val partId: Int,
    val title: String,
    val subtitle: String,
    val artist: String,
    val uri: String,
    val iconUri: String,
    val durationMs: Long
) {
    companion object {
        const val BUNDLE_CHAPTER_ID = "bundle_chapter_id"
        const val BUNDLE_BOOK_ID = "bundle_book_id"
        const val BUNDLE_PART_ID = "bundle_part_id"

        /**
         * Returns null for null metadata or for a bundle known to be empty; if the emptiness check
         * throws or gives null, it still goes on. Ids are stored as longs and cut to Int. A
         * missing title or subtitle makes !! throw, while a missing artist or URI becomes the text
         * "null" through Kotlin's nullable toString.
         */
        fun fromMetadata(metadata: MediaMetadataCompat?): PlayingMetadata? = metadata
            ?.takeIf { runCatching { it.bundle?.isEmpty() }.getOrNull() != true }
            ?.let {
                with(it) {
                    PlayingMetadata(
                        getLong(BUNDLE_CHAPTER_ID).toInt(),
                        getLong(BUNDLE_BOOK_ID).toInt(),
                        getLong(BUNDLE_PART_ID).toInt(),
                        description.title!!.toString(),
                        description.subtitle!!.toString(),
                        getString(android.media.MediaMetadata.METADATA_KEY_ARTIST).toString(),
                        description.mediaUri.toString(),
                        description.iconUri.toString(),
                        getLong(android.media.MediaMetadata.METADATA_KEY_DURATION)
                    )
                }
            }
    }
}
