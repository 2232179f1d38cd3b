/*
 * Pairs listening progress with a target held as untyped Gson JSON.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement

data class History(
    val listen: HistoryListen,
    val target: JsonElement
)
