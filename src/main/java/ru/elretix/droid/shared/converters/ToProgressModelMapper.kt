/*
 * Builds progress models from listening history by decoding each entry's target JSON as a book. An
 * entry is silently left out if its target is null or fails to decode, or if it lacks a bundle
 * duration.
 */
package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.BookProgressModel
import ru.elretix.droid.shared.entity.HistoryResponse

class ToProgressModelMapper(private val gson: Gson) {
    operator fun invoke(historyResponse: HistoryResponse): List<BookProgressModel> {
        return historyResponse.history.mapNotNull {
            kotlin.runCatching {
                val target = gson.fromJson(it.target, BookNetwork::class.java)!!
                BookProgressModel(target.id, target.type, target.pictures?.original, it.listen.full_time, target.bundle?.duration!!)
            }.getOrNull()
        }
    }
}
