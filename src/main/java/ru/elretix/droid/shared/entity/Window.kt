/*
 * Holds a description plus the text and link for a button.
 */
package ru.elretix.droid.shared.entity

data class Window (
		val description: String,
		val buttonText: String,
		val buttonLink: String
)
