/*
 * Maps the survey item kinds from their lowercase JSON names for Gson.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.annotations.SerializedName

enum class SurveyItemType {
        @SerializedName("optional")
        Optional,

        @SerializedName("extended")
        Extended
}
