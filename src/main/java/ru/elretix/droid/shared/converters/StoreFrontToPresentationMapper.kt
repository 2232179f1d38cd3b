/*
 * Turns a storefront response into presentation rows, one per section. Each section's raw JSON
 * objects are decoded with Gson into the entity type chosen by its TargetType and then wrapped in
 * the matching StoreFrontObjects case. A section is dropped if it lacks a type or objects, has an
 * unhandled type, or has objects that are not a JSON array.
 */
package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.entity.Banner
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.News
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.StoreFrontItemPresentation
import ru.elretix.droid.shared.entity.StoreFrontObjects
import ru.elretix.droid.shared.entity.StoreFrontResponse

class StoreFrontToPresentationMapper(
    private val gson: Gson,
    private val newsConverter: NewsToNewsPresentationMapper,
    private val bookNetworkToBookItemPresentationMapper: BookNetworkToBookItemPresentationMapper
) {

    /**
     * The null filter runs first so that the !! calls below cannot throw, and the Unknown filter
     * runs last to remove sections whose decoding failed.
     */
    operator fun invoke(storeFrontResponse: StoreFrontResponse): List<StoreFrontItemPresentation> =
        storeFrontResponse.storefront
            .filter { it.objects != null && it.type != null }
            .map {
                val type = it.type!!
                val objects = it.objects!!
                StoreFrontItemPresentation(
                    title = it.title,
                    scroll = it.scroll,
                    request = it.request,
                    type = type,
                    big = it.big,
                    objects = getStoreFrontObjectsByType(type, objects)
                )
            }.filter {
                it.objects !is StoreFrontObjects.Unknown
            }

    private fun getStoreFrontObjectsByType(
        type: TargetType,
        objects: JsonElement
    ): StoreFrontObjects {
        // Book and Audiobook both produce Audiobooks, and Group produces Selections just like
        // Selection does. Category decodes the same Selection entity but gets its own Categories
        // case.
        return when (type) {
            TargetType.Audiobook -> objects.parseForType<BookNetwork> { list ->
                StoreFrontObjects.Audiobooks(list.map {
                    bookNetworkToBookItemPresentationMapper(it)
                })
            }
            TargetType.Selection -> objects.parseForType<Selection> { list ->
                StoreFrontObjects.Selections(list)
            }
            TargetType.Book -> objects.parseForType<BookNetwork> { list ->
                StoreFrontObjects.Audiobooks(list.map {
                    bookNetworkToBookItemPresentationMapper(it)
                })
            }
            TargetType.News -> objects.parseForType<News> { list ->
                StoreFrontObjects.News(newsConverter.mapList(list))
            }
            TargetType.Category -> objects.parseForType<Selection> { list ->
                StoreFrontObjects.Categories(list)
            }
            TargetType.Group -> objects.parseForType<Selection> { list ->
                StoreFrontObjects.Selections(list)
            }
            TargetType.Banner -> objects.parseForType<Banner> { list ->
                StoreFrontObjects.Banners(list)
            }
            else -> StoreFrontObjects.Unknown
        }
    }

    // Elements that fail to parse are skipped; any other failure yields Unknown
    private inline fun <reified T> JsonElement.parseForType(mapper: (List<T>) -> StoreFrontObjects): StoreFrontObjects {
        return kotlin.runCatching {

            // A non-array payload, such as a single JSON object, counts as a failure of the whole
            // section and ends as Unknown.
            if (this !is JsonArray) {
                throw IllegalStateException()
            }

            // Each element is decoded on its own, so a three-element array with one bad entry
            // yields two items. An empty array yields a valid, empty case.
            val rawData = this.mapNotNull {
                kotlin.runCatching {
                    gson.fromJson(it, T::class.java)
                }.onFailure {
                    it.printStackTrace()
                }.getOrNull()
            }

            // Exceptions thrown by the mapper, for example from the book or news converters, are
            // caught by the outer runCatching too.
            mapper.invoke(rawData)

        }.onFailure {
            it.printStackTrace()
        }.getOrDefault(StoreFrontObjects.Unknown)
    }
}
