/*
 * Pairs an optional audiobook with its optional list of parts.
 */
package ru.elretix.droid.shared.entity

data class AudioBookWithChapters(
    val audiobook: BookNetwork?,
    val parts: List<BookPart>?
)
