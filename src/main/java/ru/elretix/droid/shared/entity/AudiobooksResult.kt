/*
 * Wraps a nullable list of audiobooks returned as one result.
 */
package ru.elretix.droid.shared.entity

data class AudiobooksResult(
    val audiobooks: List<BookNetwork>?
)
