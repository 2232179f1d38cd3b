// Stand-in for Readium's Locator (org.readium.r2.shared.publication), written from the app's
// callers: a place in a publication, with a JSON form used to store reading progress and bookmarks.
package org.readium.r2.shared.publication

import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * A place in a resource ([href], without fragment) of the publication. Serializable, as it travels
 * in fragment arguments.
 */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) : Serializable {

    /**
     * Where in the resource: [fragments] are element ids, [progression] the part of the resource
     * before this place (0..1), [position] the 1-based index of the resource in the reading order,
     * [totalProgression] the part of the whole publication before it.
     */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null
    ) : Serializable {

        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
        }

        companion object {
            /**
             * Keys other than these four are dropped here; Readium's Locations keeps them in
             * otherLocations, a field this stub does not have.
             */
            fun fromJSON(json: JSONObject?): Locations {
                val fragments = json?.optJSONArray("fragments")
                return Locations(
                    fragments = (0 until (fragments?.length() ?: 0)).map { fragments!!.getString(it) },
                    progression = json?.numberOrNull("progression")?.toDouble(),
                    position = json?.numberOrNull("position")?.toInt(),
                    totalProgression = json?.numberOrNull("totalProgression")?.toDouble()
                )
            }
        }
    }

    /**
     * Text around this place: [highlight] is the located text itself.
     */
    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null
    ) : Serializable {

        fun toJSON(): JSONObject = JSONObject().apply {
            before?.let { put("before", it) }
            highlight?.let { put("highlight", it) }
            after?.let { put("after", it) }
        }

        companion object {
            fun fromJSON(json: JSONObject?): Text = Text(
                before = json?.optStringOrNull("before"),
                highlight = json?.optStringOrNull("highlight"),
                after = json?.optStringOrNull("after")
            )
        }
    }

    fun copyWithLocations(
        fragments: List<String> = locations.fragments,
        progression: Double? = locations.progression,
        position: Int? = locations.position,
        totalProgression: Double? = locations.totalProgression
    ): Locator = copy(locations = Locations(fragments, progression, position, totalProgression))

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href)
        put("type", type)
        title?.let { put("title", it) }
        put("locations", locations.toJSON())
        put("text", text.toJSON())
    }

    companion object {
        /**
         * Null when [json] has no href or no type (as the empty progression "{}").
         */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optStringOrNull("href") ?: return null
            val type = json.optStringOrNull("type") ?: return null
            return Locator(
                href = href,
                type = type,
                title = json.optStringOrNull("title"),
                locations = Locations.fromJSON(json.optJSONObject("locations")),
                text = Text.fromJSON(json.optJSONObject("text"))
            )
        }
    }
}

/**
 * Locators found together, as the search hits of one resource.
 */
data class LocatorCollection(val locators: List<Locator>)

private fun JSONObject.optStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null

private fun JSONObject.numberOrNull(name: String): Number? = opt(name) as? Number
