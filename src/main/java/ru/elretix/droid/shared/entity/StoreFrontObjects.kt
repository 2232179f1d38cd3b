/*
 * Closed set of storefront object lists, with a stateless Unknown singleton.
 */
package ru.elretix.droid.shared.entity

sealed class StoreFrontObjects {

    data class Audiobooks(val items: List<BookItemNetwork>) : StoreFrontObjects()
    data class Selections(val items: List<Selection>) : StoreFrontObjects()
    /**
     * Categories reuses the Selection element type, told apart only by the subclass.
     */
    data class Categories(val items: List<Selection>) : StoreFrontObjects()
    data class News(val items: List<NewsPresentation>) : StoreFrontObjects()
    data class Banners(val items: List<Banner>) : StoreFrontObjects()
    object Unknown : StoreFrontObjects()

}
