/*
 * Wraps the created bookmark, which may be null.
 */
package ru.elretix.droid.shared.entity

data class CreatedBookmark(val bookmark: Bookmark?)
