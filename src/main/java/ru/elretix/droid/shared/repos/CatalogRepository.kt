/*
 * Fetches catalog data through the API client and turns network books into presentation items with
 * the injected mapper. A non-blank query is wrapped as a one-object JSON array and sent as
 * filters. getGroupBooks also appends filter and sort objects built from each Filter. The !!
 * assertions throw NullPointerException when the response lacks item or objects.
 */
package ru.elretix.droid.shared.repos

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import ru.elretix.droid.shared.converters.BookNetworkToBookItemPresentationMapper
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.SelectionWithItems
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.provider.FilterObjectProvider
import ru.elretix.droid.shared.repos.provider.SortObjectProvider

class CatalogRepository(
    private val apiClient: MainApiClient,
    private val bookNetworkToBookItemPresentationMapper: BookNetworkToBookItemPresentationMapper,
    private val gson: Gson
) {
    // Genre selections get their first books loaded; other elements are parsed as books
    suspend fun getGenresWithChilds(id: Int, offset: Int, query: String?) =
        apiClient.getGroupsWithChilds(
            id = id,
            type = "genre",
            offset = offset,
            filters = query.takeUnless { it.isNullOrBlank() }?.let { getQueryFilter(it) }
        ).item!!.objects!!.mapNotNull {
            // Each raw element is first tried as a Selection and counts as a genre only if its
            // subtype contains "genre", ignoring case; a parse failure prints the stack trace and
            // falls through to the book branch.
            val childCategory = runCatching { gson.fromJson(it, Selection::class.java) }
                .onFailure { e -> e.printStackTrace() }
                .getOrNull()
                .takeIf { it?.subtype?.contains("genre", true) ?: false }
            val firstChild: Any? = if (childCategory != null) {
                // One request per genre, made in sequence, fetching its first 10 books; if the
                // response has no item or objects, the genre is dropped by mapNotNull.
                apiClient.getGroupBooks(
                    selectionId = childCategory.id,
                    type = "genre",
                    limit = 10,
                    offset = 0
                ).item?.objects
                    ?.map { book -> bookNetworkToBookItemPresentationMapper(book) }
                    ?.let { bookItemsPresentation ->
                        SelectionWithItems(
                            childCategory,
                            bookItemsPresentation
                        )
                    }
            } else {
                // If the element also fails to parse as a book, it is dropped.
                runCatching { gson.fromJson(it, BookNetwork::class.java) }
                    .onFailure { e -> e.printStackTrace() }
                    .getOrNull()
                    ?.let { book ->
                        bookNetworkToBookItemPresentationMapper(
                            book
                        )
                    }
            }
            // The result mixes SelectionWithItems and book items, so its element type is Any.
            firstChild
        }

    suspend fun getGenres(offset: Int, query: String?) =
        apiClient.getGroups(
            type = "genre",
            offset = offset,
            filters = query.takeUnless { it.isNullOrBlank() }?.let { getQueryFilter(it) }
        ).objects!!

    /**
     * For "tolstoy" this gives [{"query":"tolstoy"}].
     */
    private fun getQueryFilter(str: String) = JSONArray().apply {
        put(JSONObject().apply {
            put("query", str)
        })
    }

    suspend fun getGroupBooks(
        groupId: Int,
        offset: Int,
        filters: List<Filter>,
        query: String
    ) = apiClient
        .getGroupBooks(
            selectionId = groupId,
            offset = offset,
            filters = JSONArray().apply {
                // A blank query adds no object; an array left empty is sent as null rather than
                // [].
                JSONObject().apply {
                    put("query", query)
                }.takeUnless { query.isBlank() }?.let { put(it) }
                filters.forEach { filter ->
                    FilterObjectProvider(filter).forEach { put(it) }
                }
            }.takeIf { it.length() != 0 },
            sort = JSONArray().apply {
                // The same filters feed SortObjectProvider, so one Filter may add both filter and
                // sort objects.
                filters.forEach { filter ->
                    SortObjectProvider(filter).forEach { put(it) }
                }
            }.takeIf { it.length() != 0 }
        )
        .item!!
        .objects
        .map { bookNetworkToBookItemPresentationMapper(it) }

    suspend fun getBooksList(offset: Int, bookListType: BookListType) =
        when (bookListType) {
            // The when is used as a value, so every BookListType needs a branch here.
            BookListType.EditorsChoice -> apiClient.getEditorsChoiceBooks(
                offset = offset
            )
        }.objects!!
            .map { bookNetworkToBookItemPresentationMapper(it) }
}
