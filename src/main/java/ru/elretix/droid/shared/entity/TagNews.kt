/*
 * Wraps the objects list of News items returned for a tag.
 */
package ru.elretix.droid.shared.entity

data class TagNews(val objects: List<News>)
