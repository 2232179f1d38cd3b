/*
 * Sort options for books, each tied to a string resource for its label.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.R

enum class BooksFilter(val titleResId: Int) {

    DATE(R.string.sort_by_date),
    AUTHOR(R.string.sort_by_author),
    READER(R.string.sort_by_reader),
    NAME(R.string.sort_by_name)

}
