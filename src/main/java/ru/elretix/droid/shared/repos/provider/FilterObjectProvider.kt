/*
 * Maps a Filter value to the JSON conditions that describe it. Each object holds a condition name
 * under "key" and its expected value under "value". Type filters match Audiobook or Book, and
 * language filters match a localization code. Any other Filter gives an empty list. KEY is also
 * used by SortObjectProvider to name the sorted field.
 */
package ru.elretix.droid.shared.repos.provider

import org.json.JSONObject
import ru.elretix.droid.shared.entity.Filter

object FilterObjectProvider {

    /**
     * Public so sort descriptors can use the same field name.
     */
    const val KEY = "key"
    const val VALUE = "value"

    private const val KEY_TYPE = "type"
    private const val KEY_HAS_TEXT = "has_text"
    private const val KEY_LOCALIZATION = "localization"

    /**
     * Sent as the localization value for RUS and ENG respectively.
     */
    private const val LOCALIZATION_RU = "ru_RU"
    private const val LOCALIZATION_EN = "en_EN"

    /**
     * Called as FilterObjectProvider(filter). For example, Filter.RUS yields one object with key
     * "localization" and value "ru_RU".
     */
    operator fun invoke(filter: Filter): List<JSONObject> {
        return when (filter) {
            Filter.AUDIO -> {
                listOf(
                    JSONObject().apply {
                        putOpt(KEY, KEY_TYPE)
                        putOpt(VALUE, "Audiobook")
                    }
                )
            }
            Filter.EPUB -> {
                listOf(
                    JSONObject().apply {
                        putOpt(KEY, KEY_TYPE)
                        putOpt(VALUE, "Book")
                    }
                )
            }
            // Sends two conditions, type "Audiobook" and has_text true, so the result always has two
            // entries.
            Filter.AUDIO_AND_TEXT -> {
                listOf(
                    JSONObject().apply {
                        putOpt(KEY, KEY_TYPE)
                        putOpt(VALUE, "Audiobook")
                    },
                    JSONObject().apply {
                        putOpt(KEY, KEY_HAS_TEXT)
                        // putOpt stores the boolean true itself, not the string "true".
                        putOpt(VALUE, true)
                    }
                )
            }
            Filter.RUS -> {
                listOf(
                    JSONObject().apply {
                        putOpt(KEY, KEY_LOCALIZATION)
                        putOpt(VALUE, LOCALIZATION_RU)
                    }
                )
            }
            Filter.ENG -> {
                listOf(
                    JSONObject().apply {
                        putOpt(KEY, KEY_LOCALIZATION)
                        putOpt(VALUE, LOCALIZATION_EN)
                    }
                )
            }
            else -> emptyList()
        }
    }
}
