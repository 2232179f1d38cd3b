/*
 * Holds an optional like list of untyped Gson JSON elements.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement

data class LikeResult(
    val like: List<JsonElement>?
)
