/*
 * Holds the bookmark objects of one response; the list may be null.
 */
package ru.elretix.droid.shared.entity

data class AllBookmarksResponse(val objects: List<BookmarkObject>?)
