/*
 * Gson reads the JSON strings "horizontal" and "vertical" into these two scroll directions.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.annotations.SerializedName

enum class Scroll {
    @SerializedName("horizontal")
    HORIZONTAL,

    @SerializedName("vertical")
    VERTICAL
}
