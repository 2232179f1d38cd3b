/*
 * Describes a news post with pictures, tags, optional books and an untyped likes_count.
 */
package ru.elretix.droid.shared.entity

data class News(
    val id: Int,
    val type: String,
    val title: String,
    val text: String,
    val published: Boolean,
    val pictures: Pictures,
    val created_at: Long,
    val tags: List<NewsTag>,
    val likes_count: Any,
    val objects: List<BookNetwork>?
)
