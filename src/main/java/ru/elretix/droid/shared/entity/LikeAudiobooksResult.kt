/*
 * Wraps an optional LikeResult under the objects field, which may be absent.
 */
package ru.elretix.droid.shared.entity

data class LikeAudiobooksResult(
    val objects: LikeResult?
)
