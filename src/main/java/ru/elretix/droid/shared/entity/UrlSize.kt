/*
 * Pairs a URL string with a size held as a Long.
 */
package ru.elretix.droid.shared.entity

data class UrlSize(
		val url: String,
		val size: Long
)
