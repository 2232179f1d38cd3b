/*
 * Maps a Filter to sort descriptors for a request. RATING and DATE each give one object with the
 * field name under FilterObjectProvider.KEY and invert set to true. Every other Filter gives an
 * empty list.
 */
package ru.elretix.droid.shared.repos.provider

import org.json.JSONObject
import ru.elretix.droid.shared.entity.Filter

object SortObjectProvider {

    private const val KEY_RATING = "rating"
    private const val KEY_DATE = "published_at"

    private const val KEY_INVERT = "invert"

    operator fun invoke(filter: Filter): List<JSONObject> {
        return when (filter) {
            Filter.RATING -> {
                listOf(
                    JSONObject().apply {
                        putOpt(FilterObjectProvider.KEY, KEY_RATING)
                        putOpt(KEY_INVERT, true)
                    })
            }
            Filter.DATE -> {
                listOf(
                    JSONObject().apply {
                        putOpt(FilterObjectProvider.KEY, KEY_DATE)
                        putOpt(KEY_INVERT, true)
                    })
            }
            else -> emptyList()
        }
    }
}
