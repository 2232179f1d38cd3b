/*
 * Storefront section with required type and typed objects; its flags derive from type and big.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class StoreFrontItemPresentation(val title: String, val scroll: Scroll, val request: String, val type: Constants.TargetType, val big: Boolean, val objects: StoreFrontObjects) {

    companion object {
        /**
         * Request fragments; two of them query groups filtered by type.
         */
        object RequestParts {
            const val CATEGORIES = "groups?type=category"
            const val GENRES = "groups?type=genre"
            const val NEWS = "news"
        }
    }

    /**
     * False for the five listed types or when big, e.g. a big Book section.
     */
    val hasTitle
        get() = !arrayOf(Constants.TargetType.Selection, Constants.TargetType.Category, Constants.TargetType.Series, Constants.TargetType.Group, Constants.TargetType.Genre).contains(this.type) && !this.big

    val isBook
        get() = arrayOf(Constants.TargetType.Book, Constants.TargetType.Audiobook).contains(this.type)

}
