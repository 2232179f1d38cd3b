/*
 * Generic wrapper whose single item is mapped by Gson from the JSON key "object".
 */
package ru.elretix.droid.shared.entity

import com.google.gson.annotations.SerializedName

data class ObjectResponse<T>(@SerializedName("object") val item: T)
