/*
 * Lists the two modes search can be in: POPULARS and RESULTS.
 */
package ru.elretix.droid.dashboard.search

enum class SearchState {
	POPULARS, RESULTS
}
