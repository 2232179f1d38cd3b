/*
 * Pairs an integer id and a title with a Pictures value.
 */
package ru.elretix.droid.shared.entity

data class TopItem(
		val id: Int,
		val pictures: Pictures,
		val title: String
)
