/*
 * Pairs an event with book, chapter and part ids and a position in seconds.
 */
package ru.elretix.droid.shared.entity

data class UnsentBookEvent(
		val bookId: Int,
		val event: Event,
		val chapterId: Int,
		val partId: Int,
		val positionSecs: Long
)
