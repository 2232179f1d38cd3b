/*
 * Wraps a list of News items under an objects field.
 */
package ru.elretix.droid.shared.entity

data class NewsResponse(val objects: List<News>)
