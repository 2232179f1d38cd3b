/*
 * A gift with an id, code and link, and its target kept as a raw Gson JsonElement.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement

data class Gift(
    val id: Int,
    val code: String,
    val link: String,
    val target: JsonElement
)
