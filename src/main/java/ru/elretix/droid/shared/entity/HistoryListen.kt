/*
 * Records playback position by chapter and part, plus three Long time values.
 */
package ru.elretix.droid.shared.entity

data class HistoryListen(
    val chapter: Int,
    val part: Int,
    val time: Long,
    val full_time: Long,
    val last_playing_at: Long
)
