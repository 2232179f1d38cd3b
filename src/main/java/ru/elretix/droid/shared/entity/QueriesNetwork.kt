/*
 * Wraps a list of QueryNetwork items in one object.
 */
package ru.elretix.droid.shared.entity

data class QueriesNetwork(
    val queries: List<QueryNetwork>
)
