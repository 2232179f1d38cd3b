package ru.elretix.droid.shared.entity

/**
 * One popular search query.
 */
data class QueryNetwork(
    val query: String
)
