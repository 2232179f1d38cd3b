/*
 * Converts Gson trees into typed objects, returning null on failure, and packs key-value pairs
 * into a multipart form body.
 */
package ru.elretix.droid.shared.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import okhttp3.MultipartBody
import org.json.JSONArray

inline fun <reified T : Any> JsonElement.parseForType(gson: Gson): T? =
    runCatching { gson.fromJson(this, T::class.java) }
        .onFailure { it.printStackTrace() }
        .getOrNull()

fun formBodyOf(vararg pairs: Pair<String, Any?>): MultipartBody {
    return MultipartBody.Builder().run {
        setType(MultipartBody.FORM)

        for (item in pairs) {
            // Null values are skipped, so their keys never appear in the form.
            item.second ?: continue

            // An ArrayList is sent as JSON array text, so arrayListOf(1, 2) becomes "[1,2]"; any
            // other value uses toString.
            val value = if (item.second is ArrayList<*>) {
                JSONArray(item.second as ArrayList<*>).toString()
            } else {
                item.second.toString()
            }

            addFormDataPart(item.first, value)
        }
        build()
    }
}
