/*
 * A mutable holder for one screen's filters, query and optional title, shared by reference.
 */
package ru.elretix.droid.dashboard.books_by_request

import ru.elretix.droid.shared.entity.Filter

class RequestBooksContainer(
    var filters: List<Filter> = emptyList(),
    var query: String = "",
    var title: String? = null
)
