/*
 * Holds a chapter's position, its title and its duration text.
 */
package ru.elretix.droid.shared.entity

data class ContentChapter(val pos: Int, val title: String, val duration: String)
