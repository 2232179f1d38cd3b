/*
 * Mutable holder for the search query that the paginator reads; it starts empty.
 */
package ru.elretix.droid.dashboard.catalog

data class SearchContainer(var query: String = "")
