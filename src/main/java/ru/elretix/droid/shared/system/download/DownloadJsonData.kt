/*
 * Describes which book, part and chapter a download belongs to. The record travels as a UTF-8 JSON
 * byte payload: create parses it and toByteArray writes it.
 */
package ru.elretix.droid.shared.system.download

import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

data class DownloadJsonData(
	val title: String,
	val bookId: Int,
	val partId: Int,
	val chapterId: Int
) {
	companion object {
		@Throws(JSONException::class)
		fun create(gson: Gson, data: ByteArray): DownloadJsonData {
			// Parsing with JSONObject first makes malformed text throw JSONException, which
			// callers must handle; the object is then re-serialized so Gson reads valid JSON.
			val json = JSONObject(Util.fromUtf8Bytes(data)).toString()
			val result = gson.fromJson(json, DownloadJsonData::class.java)
			// Gson bypasses Kotlin null-safety, so the title is checked explicitly
			checkNotNull(result.title)
			result.bookId
			result.chapterId
			result.partId
			return result
		}

		/**
		 * This extension is declared inside the companion, so callers must import it from there.
		 */
		fun DownloadJsonData.toByteArray(gson: Gson): ByteArray =
			Util.getUtf8Bytes(gson.toJson(this))
	}
}
